/*
 * Retry button of ConnectCompleteListener's dialog. It dismisses the dialog and calls
 * readDeviceState again; retryCount is already reset to 0, so failures are counted from the start.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final ConnectCompleteListener owner;

    RetryDialogListener(ConnectCompleteListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.fragment.readDeviceState();
    }
}
