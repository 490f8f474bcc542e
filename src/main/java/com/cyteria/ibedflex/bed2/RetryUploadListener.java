/*
 * Retry choice after a failed upload: closes the dialog, installs a new DeviceConnector and calls
 * retrySend. Unlike the connection retry, it leaves pendingFlag as it is.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RetryUploadListener implements DialogInterface.OnClickListener {
    final UploadResultListener owner;

    RetryUploadListener(UploadResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.fragment.activity.deviceConnector = new DeviceConnector(owner.fragment.getActivity());
        owner.fragment.retrySend();
    }
}
