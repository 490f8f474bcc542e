/*
 * Retry choice after five failed connection attempts: closes the dialog, clears the activity's
 * pendingFlag, installs a new DeviceConnector, then calls retrySend on the fragment.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final ConnectionResultListener owner;

    RetryDialogListener(ConnectionResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.fragment.activity.pendingFlag = false;
        owner.fragment.activity.deviceConnector = new DeviceConnector(owner.fragment.getActivity());
        owner.fragment.retrySend();
    }
}
