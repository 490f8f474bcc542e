/*
 * Button handler for the notice StopBothSessionsCallback shows after both sessions stop. It
 * dismisses the notice and then calls checkRecalibration on that callback's BedSessionManager.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class BothStoppedDialogListener implements DialogInterface.OnClickListener {
    final StopBothSessionsCallback callback;

    BothStoppedDialogListener(StopBothSessionsCallback callback) {
        this.callback = callback;
    }

    /**
     * Accepting the stopped-session notice moves on to checkRecalibration, not to a state sync.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.callback.owner.checkRecalibration();
    }
}
