/*
 * Negative-button handler for the connection failure dialog built in FirmwareStateListener; it
 * only dismisses the dialog, with no reconnect, unlike RetryClickListener.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final FirmwareStateListener listener;

    CancelDialogListener(FirmwareStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
