/*
 * Handles the retry button of a firmware-upload dialog: it always closes the dialog, and only
 * while the listener's fragment still has an activity does it reset the device connector and start
 * the upload again.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class RetryUploadListener implements DialogInterface.OnClickListener {
    final FirmwareUpdateListener listener;

    RetryUploadListener(FirmwareUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // The fragment may be detached when the button is pressed. The BLE state is reset before
        // the upload restarts.
        if (listener.fragment.getActivity() != null) {
            listener.fragment.activity.deviceConnector.reset();
            listener.fragment.startUpload();
        }
    }
}
