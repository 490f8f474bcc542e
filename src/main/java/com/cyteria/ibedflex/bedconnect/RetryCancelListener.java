package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Se lanza al aceptar la recomendación e inicia el proceso de cargar hex
 */

class RetryCancelListener implements DialogInterface.OnClickListener {
    final StateChangeCallback owner;

    RetryCancelListener(StateChangeCallback view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        // Accepting the recommendation closes the dialog, then starts the hex upload.
        dialog.cancel();
        owner.owner.startHexUpload();
    }
}
