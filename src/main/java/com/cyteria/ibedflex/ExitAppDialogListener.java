/*
 * Handles the button of the dialog that SplashActivity shows when bluetooth is not enabled: it
 * cancels the dialog, then finishes SplashActivity.
 */
package com.cyteria.ibedflex;

import android.content.DialogInterface;

class ExitAppDialogListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    ExitAppDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
