/*
 * Retry button of the upload-failure dialog from SendProfileCallback. It dismisses the dialog,
 * installs a new DeviceConnector and calls retrySending.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RetryPostListener implements DialogInterface.OnClickListener {
    final SendProfileCallback callback;

    RetryPostListener(SendProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Unlike RetryConnectListener, this leaves pendingFlag as it is.
        callback.fragment.activity.deviceConnector = new DeviceConnector(callback.fragment.getActivity());
        callback.fragment.retrySending();
    }
}
