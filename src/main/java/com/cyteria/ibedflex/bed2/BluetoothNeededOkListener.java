/*
 * Button handler for a PhysicalCalibrationFragment dialog whose click calls cancel rather than
 * dismiss, so the dialog's cancel path runs.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

/**
 * Cancelling the dialog also fires any cancel listener attached to it.
 */
class BluetoothNeededOkListener implements DialogInterface.OnClickListener {

    final PhysicalCalibrationFragment owner;

    BluetoothNeededOkListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
