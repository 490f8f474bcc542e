/*
 * Button handler for the notice shown after the right session stops. It clears the 2 bit of the
 * BedSessionManager's sessionState. Then it syncs the bed state if the 1 bit remains, or checks
 * recalibration if nothing is left.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class RightStoppedDialogListener implements DialogInterface.OnClickListener {
    final StopRightSessionCallback callback;

    RightStoppedDialogListener(StopRightSessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BedSessionManager bedSessionManager = this.callback.owner;
        // Keeps only the 1 bit. For example, 3 becomes 1 and leads to syncBedState, while 2
        // becomes 0 and leads to checkRecalibration.
        bedSessionManager.sessionState = (byte) (bedSessionManager.sessionState & 1);
        dialog.dismiss();
        // Reads the masked value back from the same owner, so only the left-side bit can make this
        // true.
        if (this.callback.owner.sessionState != (byte) 0) {
            this.callback.owner.syncBedState();
        } else {
            this.callback.owner.checkRecalibration();
        }
    }
}
