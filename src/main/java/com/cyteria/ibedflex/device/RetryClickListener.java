/*
 * Positive-button handler for the connection failure dialog: it dismisses the dialog and starts a
 * new connection attempt on the fragment reached through the stored listener.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final FirmwareStateListener listener;

    RetryClickListener(FirmwareStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.fragment.connectDevice();
    }
}
