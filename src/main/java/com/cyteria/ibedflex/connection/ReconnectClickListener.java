/*
 * Retry button of ConnectionStateHandler's failure dialog. It dismisses the dialog and calls
 * connectBed again; pendingRequests was already reset to 0 before the dialog appeared.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final ConnectionStateHandler owner;

    ReconnectClickListener(ConnectionStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.connectBed();
    }
}
