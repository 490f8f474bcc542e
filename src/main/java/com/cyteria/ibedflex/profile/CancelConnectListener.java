/*
 * Negative button of the connection-failure dialog that ConnectCallback builds. It drops the send
 * and leaves the activity holding a fresh DeviceConnector for whatever runs next.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class CancelConnectListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;

    CancelConnectListener(ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears pendingFlag and replaces deviceConnector without retrying. The dialog is dismissed
     * last.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.activity.pendingFlag = false;
        callback.fragment.activity.deviceConnector = new DeviceConnector(callback.fragment.getActivity());
        dialog.dismiss();
    }
}
