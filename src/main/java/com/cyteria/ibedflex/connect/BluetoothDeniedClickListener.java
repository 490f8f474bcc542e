/*
 * Button handler for a dialog raised by BluetoothConnectFragment. Any button, whatever which is,
 * cancels the dialog, so the dialog's cancel listener also runs if one is set.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

/**
 * Only cancels the dialog. The stored fragment is not used.
 */
class BluetoothDeniedClickListener implements DialogInterface.OnClickListener {
    final BluetoothConnectFragment owner;

    BluetoothDeniedClickListener(BluetoothConnectFragment fragment) {
        owner = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
