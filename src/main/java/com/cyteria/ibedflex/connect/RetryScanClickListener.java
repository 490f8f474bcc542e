/*
 * Dialog button handler that restarts scanning for BluetoothConnectFragment in three steps:
 * dismiss the dialog, replace the activity's DeviceConnector, then call startScanning.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

import app.device.DeviceConnector;

/**
 * Each retry stores a new DeviceConnector in deviceConnector before startScanning runs.
 */
class RetryScanClickListener
    implements DialogInterface.OnClickListener
{
    final BluetoothConnectFragment owner;
 
    RetryScanClickListener(BluetoothConnectFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
        // Built from the fragment's current activity. The previous connector object is replaced,
        // not reused.
        this.owner.activity.deviceConnector = new DeviceConnector(this.owner.getActivity());
        this.owner.startScanning();
    }

}
