/*
 * Dialog button handler that cancels the dialog and then finishes the registration activity, so
 * choosing it leaves that screen.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;

class RegistroCancelDialogListener implements DialogInterface.OnClickListener {

    final RegistroUsuarioActivity activity;

    RegistroCancelDialogListener(RegistroUsuarioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
