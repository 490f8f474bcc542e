/*
 * Button handler for the notice shown after the left session stops. It clears the 1 bit of the
 * BedSessionManager's sessionState. Then it syncs the bed state if any bit remains, or checks
 * recalibration if none does.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class LeftStoppedDialogListener implements DialogInterface.OnClickListener {
    final StopLeftSessionCallback callback;

    LeftStoppedDialogListener(StopLeftSessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BedSessionManager bedSessionManager = this.callback.owner;
        // Keeps only the 2 bit. For example, 3 becomes 2 and leads to syncBedState, while 1
        // becomes 0 and leads to checkRecalibration.
        bedSessionManager.sessionState = (byte) (bedSessionManager.sessionState & 2);
        dialog.dismiss();
        // Re-read from owner, the same object written above, so the test sees the masked value.
        if (this.callback.owner.sessionState != (byte) 0) {
            this.callback.owner.syncBedState();
        } else {
            this.callback.owner.checkRecalibration();
        }
    }
}
