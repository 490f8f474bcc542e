/*
 * Negative-button handler of the delete confirmation dialog: it only dismisses the dialog, so no
 * request is sent and the session stays.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final DeleteSessionClickListener dialog;

    DismissDialogListener(DeleteSessionClickListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
