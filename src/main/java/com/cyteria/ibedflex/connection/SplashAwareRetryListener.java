/*
 * Button handler for the connection error dialog. It dismisses the dialog, then starts the main
 * activity when the current screen is the splash activity, or otherwise opens the main tab.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class SplashAwareRetryListener implements DialogInterface.OnClickListener {
    final ConnectCallback owner;

    SplashAwareRetryListener(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.owner.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            this.owner.owner.startMainActivity();
        } else {
            this.owner.owner.openMainTab();
        }
    }
}
