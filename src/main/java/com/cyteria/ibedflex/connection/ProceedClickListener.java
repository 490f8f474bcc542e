/*
 * Accept button of the dialog that ConnectionStateListener shows for firmware 2010 or above. It
 * dismisses the dialog, then calls startMainActivity on the splash screen and openMainTab
 * elsewhere.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class ProceedClickListener implements DialogInterface.OnClickListener {
    final ConnectionStateListener owner;

    ProceedClickListener(ConnectionStateListener owner) {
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
