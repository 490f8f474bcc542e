/*
 * Retry button of ConnectionStateListener's failure dialog. It dismisses the dialog and calls
 * resetBed; pendingRequests was already reset to 0 beforehand.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    RetryClickListener(ConnectionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.resetBed();
    }
}
