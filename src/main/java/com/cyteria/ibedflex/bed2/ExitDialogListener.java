/*
 * Exit choice in a dialog: disconnects the calibration fragment, closes the dialog, then triggers
 * the activity's back navigation, in that order.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final PhysicalCalibrationFragment owner;

    ExitDialogListener(PhysicalCalibrationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.disconnect();
        dialog.cancel();
        owner.activity.onBackPressed();
    }
}
