package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class RestartDismissListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    RestartDismissListener(ConnectionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog, then starts the main activity from the splash screen, or opens the
        // main tab from any other screen.
        dialog.dismiss();
        if (this.owner.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            this.owner.owner.startMainActivity();
        } else {
            this.owner.owner.openMainTab();
        }
    }
}
