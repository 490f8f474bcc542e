/*
 * Positive-button handler for the firmware warning that ConnectStateListener builds; a click
 * dismisses the dialog without firing cancel callbacks.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class ConnectDismissListener implements DialogInterface.OnClickListener {

    final ConnectStateListener owner;

    ConnectDismissListener( ConnectStateListener listener ) {
        this.owner = listener;
    }

    @Override
    public void onClick( DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
