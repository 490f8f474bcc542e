/*
 * Cancels the dialog it belongs to and then finishes the registration activity, the same two steps
 * RegistroCancelDialogListener takes.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;

class RegistroExitDialogListener implements DialogInterface.OnClickListener {

    final RegistroUsuarioActivity activity;

    RegistroExitDialogListener(RegistroUsuarioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
