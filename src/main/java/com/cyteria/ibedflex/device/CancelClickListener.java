/*
 * Dialog button handler that only closes the dialog it belongs to, leaving all upload and fragment
 * state as it was.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FirmwareUpdateListener listener;

    CancelClickListener(FirmwareUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
