/*
 * Performs the same reset as ResetMeasurementCancelListener: cancel the dialog, clear autoStart,
 * zero retryCount and tickCount, then call readDeviceInfo() on SettingsFragment2.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ResetMeasurementDialogListener implements DialogInterface.OnClickListener {
    final SettingsFragment2 fragment;

    ResetMeasurementDialogListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.fragment.autoStart = false;
        this.fragment.retryCount = 0;
        this.fragment.tickCount = 0;
        this.fragment.readDeviceInfo();
    }
}
