/*
 * Accept button of the dialog that ServiceStateCallback shows when erasing fails at the limit. It
 * dismisses the dialog, then calls startMainActivity on the splash screen and openMainTab
 * elsewhere.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final ServiceStateCallback owner;

    ErrorDismissListener(ServiceStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (owner.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            owner.owner.startMainActivity();
        } else {
            owner.owner.openMainTab();
        }
    }
}
