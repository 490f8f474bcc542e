package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class RetryDialogListener2 implements DialogInterface.OnClickListener {

    final ConnectStateListener owner;

    RetryDialogListener2( ConnectStateListener listener ) {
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
