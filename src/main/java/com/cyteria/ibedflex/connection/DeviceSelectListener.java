/*
 * Dialog click handler that holds an array of PressureValue entries. On any button it dismisses
 * the dialog and passes the whole array to saveTubeSettings, whatever item was clicked.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

import app.device.protocol.PressureValue;

class DeviceSelectListener implements DialogInterface.OnClickListener {
    final BedSessionManager owner;
    final PressureValue[] devices;

    DeviceSelectListener(BedSessionManager owner, PressureValue[] devices) {
        this.owner = owner;
        this.devices = devices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.saveTubeSettings(devices);
    }
}
