package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Cierra el aviso de que no es posible la comunicación con la cama
 */

class DismissListener implements DialogInterface.OnClickListener {
    final StateChangeCallback owner;

    DismissListener(StateChangeCallback view) {
        owner = view;
    }

    /**
     * It only closes the dialog. The connection was already cancelled before it was shown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
