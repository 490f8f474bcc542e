/*
 * Accept handler for the email-reset notice. It cancels the dialog and finishes the reset
 * activity, which ends the mail flow.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;

class RestablecerFinishDialogListener implements DialogInterface.OnClickListener {

    final RestablecerPassActivity activity;

    RestablecerFinishDialogListener(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
