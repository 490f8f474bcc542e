/*
 * Dialog button handler created with a ConnectResultRunnable. It only dismisses the dialog and
 * starts no restart, unlike RestartDialogListener.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final ConnectResultRunnable owner;

    DismissAlertListener(ConnectResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
