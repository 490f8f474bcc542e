/*
 * Retry button of the connect-result dialog built around ConnectResultRunnable. It dismisses the
 * dialog, zeroes the fragment's retryCount and starts scanning again.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final ConnectResultRunnable owner;

    RestartDialogListener(ConnectResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SettingsFragment2 settings = this.owner.connectCallback.fragment;
        // A fresh DeviceConnector replaces the activity's connector before scanning, so the
        // restart does not reuse the previous connector.
        DeviceConnector connector = new DeviceConnector(settings.getActivity());
        settings.activity.deviceConnector = connector;
        this.owner.connectCallback.fragment.retryCount = 0;
        this.owner.connectCallback.fragment.startScanning();
    }
}
