/*
 * Dialog button handler that replaces the activity's DeviceConnector with a new one built on the
 * fragment's activity. It then starts scanning again through the fragment that owns the
 * RetryConnectListener.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class ResetConnectorDialogListener implements DialogInterface.OnClickListener {
    final RetryConnectListener owner;

    ResetConnectorDialogListener(RetryConnectListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.activity.deviceConnector = new DeviceConnector(owner.owner.getActivity());
        owner.owner.startScanning();
    }
}
