/*
 * Negative button of the retry dialog that ConnectionStateHandler shows. It dismisses the dialog
 * and disconnects the BedSessionManager. It then calls startMainActivity when the activity is the
 * splash screen, and openMainTab otherwise.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConnectionStateHandler owner;

    CancelClickListener(ConnectionStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.disconnect();
        if (owner.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            owner.owner.startMainActivity();
        } else {
            owner.owner.openMainTab();
        }
    }
}
