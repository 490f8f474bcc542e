package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    CancelDialogListener3(ConnectionStateListener listener) {
        this.owner = listener;
    }

    /**
     * Only closes the dialog; no retry is started and no state is changed.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
