/*
 * Dialog button handler for a connection retry. It closes the dialog and then calls
 * startConnection on the screen reached through the ConnectStateListener's owner.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class RetryConnectListener implements DialogInterface.OnClickListener {

    final ConnectStateListener owner;

    RetryConnectListener( ConnectStateListener listener ) {
        this.owner = listener;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        // The dialog is dismissed before the connection retry starts, with connectAttempts already
        // reset.
        dialog.dismiss();
        this.owner.owner.startConnection();
    }
}
