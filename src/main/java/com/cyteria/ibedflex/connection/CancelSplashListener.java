/*
 * Dialog button handler that cancels the dialog and then leaves the current screen: from the
 * splash activity it starts the main activity, and from any other screen it opens the main tab.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class CancelSplashListener implements DialogInterface.OnClickListener {
    final BedSessionManager owner;

    CancelSplashListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (this.owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            this.owner.startMainActivity();
        } else {
            this.owner.openMainTab();
        }
    }
}
