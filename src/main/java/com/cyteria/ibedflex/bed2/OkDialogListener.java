package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import app.device.DeviceConnector;

/**
 * OK button on the success dialog. It stops sending, installs a new DeviceConnector as
 * deviceConnector, then calls sendProfileChange.
 */
class OkDialogListener implements DialogInterface.OnClickListener {
    final ConnectionResultListener owner;

    OkDialogListener(ConnectionResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.fragment.stopSending();
        owner.fragment.activity.deviceConnector = new DeviceConnector(owner.fragment.getActivity());
        owner.fragment.sendProfileChange();
    }
}
