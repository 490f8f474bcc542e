/*
 * Dialog button handler that reconnects to the device already stored on the
 * ConnectionStateListener's owner. It dismisses the dialog before calling connectDevice.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class RetryConnectDeviceListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    RetryConnectDeviceListener(ConnectionStateListener listener) {
        this.owner = listener;
    }

    /**
     * Runs the test again on the same device. retryCount is already 0 here, so this starts a fresh
     * round of five tries.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The device is read from owner at click time, not captured when the listener was built.
        this.owner.owner.connectDevice(this.owner.owner.device);
    }
}
