package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class RestartDismissListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    RestartDismissListener(ConnectionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog, then always starts the main activity, whatever screen is showing.
        dialog.dismiss();
        this.owner.owner.startMainActivity();
    }
}
