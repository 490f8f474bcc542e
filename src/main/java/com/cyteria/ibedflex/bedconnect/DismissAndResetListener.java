package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Implementa la acción de cerrar el cuadro de diálogo y volver
 * a cargar los perfiles
 */

class DismissAndResetListener implements DialogInterface.OnClickListener {
    final CheckStatusFragment owner;

    DismissAndResetListener(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is closed first, then the fragment reloads its profiles.
        dialog.dismiss();
        owner.loadProfiles();
    }
}
