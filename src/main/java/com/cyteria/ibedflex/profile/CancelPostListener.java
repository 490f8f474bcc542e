/*
 * Negative button of the dialog SendProfileCallback shows after repeated upload failures. The
 * upload is dropped and the activity gets a new DeviceConnector, the same reset that
 * CancelConnectListener applies.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class CancelPostListener implements DialogInterface.OnClickListener {
    final SendProfileCallback callback;

    CancelPostListener(SendProfileCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as CancelConnectListener: clears pendingFlag and replaces deviceConnector, with no
     * retry.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.activity.pendingFlag = false;
        callback.fragment.activity.deviceConnector = new DeviceConnector(callback.fragment.getActivity());
        dialog.dismiss();
    }
}
