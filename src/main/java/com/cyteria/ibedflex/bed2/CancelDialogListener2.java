package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

/**
 * Cancelling the dialog also fires any cancel listener attached to it.
 */
class CancelDialogListener2 implements DialogInterface.OnClickListener {

    final PhysicalCalibrationFragment owner;

    CancelDialogListener2(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
