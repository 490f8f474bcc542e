/*
 * Accept handler for the dialog that shows the new password. It cancels that dialog and then
 * finishes the reset activity.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;

class RestablecerAcceptDialogListener implements DialogInterface.OnClickListener {

    final RestablecerPassActivity activity;

    RestablecerAcceptDialogListener(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
