package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import app.device.DeviceConnector;

/**
 * Cancel after a failed upload. It clears pendingFlag and replaces deviceConnector without
 * resending.
 */
class CancelUploadListener implements DialogInterface.OnClickListener {
    final UploadResultListener owner;

    CancelUploadListener(UploadResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.activity.pendingFlag = false;
        owner.fragment.activity.deviceConnector = new DeviceConnector(owner.fragment.getActivity());
        dialog.dismiss();
    }
}
