package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class BedConnectOkListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;

    BedConnectOkListener(ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops any sending in progress and replaces deviceConnector. Then it sends the device edit
     * request before the profile change request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.fragment.cancelSending();
        callback.fragment.activity.deviceConnector = new DeviceConnector(callback.fragment.getActivity());
        callback.fragment.sendEditDeviceRequest();
        callback.fragment.sendChangeProfileRequest();
    }
}
