package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Implementación que cierra solo el cuadro de diálogo cuando se
 * quiere cancelar y no se ha podido conectar
 */

class DismissOnlyListener implements DialogInterface.OnClickListener {
    final StateChangeCallback owner;

    DismissOnlyListener(StateChangeCallback view) {
        owner = view;
    }

    /**
     * It closes only the dialog. attemptCount is already 0, so a later connect counts afresh.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
