/*
 * Dialog button handler that cancels the dialog first and then has the fragment scan for the
 * device through scanForDevice.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class ContinueClickListener implements DialogInterface.OnClickListener {

    final SleepSummaryFragment fragment;

    ContinueClickListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        fragment.scanForDevice();
    }
}
