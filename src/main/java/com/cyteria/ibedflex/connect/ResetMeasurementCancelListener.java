/*
 * Dialog button handler that cancels the dialog, turns off autoStart, zeroes retryCount and
 * tickCount, and then calls readDeviceInfo() so reading restarts from clean counters.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ResetMeasurementCancelListener implements DialogInterface.OnClickListener {
    final SettingsFragment2 fragment;

    ResetMeasurementCancelListener(SettingsFragment2 fragment) {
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
