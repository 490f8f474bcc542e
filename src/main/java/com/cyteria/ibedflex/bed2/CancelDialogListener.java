package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import app.device.DeviceConnector;

/**
 * Cancel after five failed attempts. It only clears pendingFlag and replaces deviceConnector.
 * Nothing is resent.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final ConnectionResultListener owner;

    CancelDialogListener(ConnectionResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.activity.pendingFlag = false;
        owner.fragment.activity.deviceConnector = new DeviceConnector(owner.fragment.getActivity());
        dialog.dismiss();
    }
}
