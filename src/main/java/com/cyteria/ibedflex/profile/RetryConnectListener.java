/*
 * Retry button of the connection-failure dialog from ConnectCallback. It resets the activity's
 * connector and calls the fragment's retrySending.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RetryConnectListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;

    RetryConnectListener(ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears pendingFlag and replaces deviceConnector before retrySending starts again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.fragment.activity.pendingFlag = false;
        callback.fragment.activity.deviceConnector = new DeviceConnector(callback.fragment.getActivity());
        callback.fragment.retrySending();
    }
}
