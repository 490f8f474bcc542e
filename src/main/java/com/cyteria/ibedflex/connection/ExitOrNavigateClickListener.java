/*
 * Cancel button of ConnectionStateListener's Retry/Cancel dialog. It dismisses the dialog, then
 * calls startMainActivity on the splash screen and openMainTab otherwise. Unlike
 * CancelClickListener, it does not disconnect first.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class ExitOrNavigateClickListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    ExitOrNavigateClickListener(ConnectionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (owner.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            owner.owner.startMainActivity();
        } else {
            owner.owner.openMainTab();
        }
    }
}
