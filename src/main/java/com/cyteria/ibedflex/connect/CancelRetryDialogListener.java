/*
 * Dialog button handler owned by SettingsFragment2 that just cancels its dialog. No retry and no
 * change to fragment state follows from this choice.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelRetryDialogListener implements DialogInterface.OnClickListener {
    final SettingsFragment2 fragment;

    CancelRetryDialogListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
