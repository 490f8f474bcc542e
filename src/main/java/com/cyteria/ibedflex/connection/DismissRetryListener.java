/*
 * Dialog button handler that dismisses the dialog and then asks the owner to sync the bed state
 * again.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class DismissRetryListener implements DialogInterface.OnClickListener {
    final BedSessionManager owner;

    DismissRetryListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.syncBedState();
    }
}
