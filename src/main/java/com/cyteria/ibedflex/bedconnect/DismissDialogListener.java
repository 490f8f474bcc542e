/*
 * Closes its dialog with dismiss() and leaves CheckStatusFragment as it is, so no connection or
 * profile state changes on this click.
 */
package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Listener implementado para cerrar el cuadro de diálogo
 */

class DismissDialogListener implements DialogInterface.OnClickListener{
    final CheckStatusFragment owner;

    DismissDialogListener(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
