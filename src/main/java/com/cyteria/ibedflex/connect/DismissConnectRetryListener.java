/*
 * Dialog button handler paired with a ConnectionStateListener. It keeps that listener in owner,
 * but onClick reads neither the listener nor the button index.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissConnectRetryListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    DismissConnectRetryListener(ConnectionStateListener listener) {
        this.owner = listener;
    }

    /**
     * Only closes the dialog; no retry is started and no state is changed.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
