/*
 * Accept-button handler for the firmware warning built by ConnectButtonListener; a click dismisses
 * the dialog, and sending stays stopped.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class FirmwareDialogListener implements DialogInterface.OnClickListener {

    final ConnectButtonListener owner;

    FirmwareDialogListener(ConnectButtonListener buttonListener) {
        this.owner = buttonListener;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }

}
