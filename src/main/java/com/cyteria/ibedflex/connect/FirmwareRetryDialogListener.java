/*
 * Dialog button handler for a connection retry. It dismisses the dialog first and then calls
 * connectDevice on the fragment held by the FirmwareVersionListener.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class FirmwareRetryDialogListener implements DialogInterface.OnClickListener {
    final FirmwareVersionListener listener;

    FirmwareRetryDialogListener(FirmwareVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.fragment.connectDevice();
    }
}
