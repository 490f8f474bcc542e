/*
 * Completion listener for SettingsFragment's firmware-version read. On success it stores the
 * installed version and then either starts a firmware upload or releases the device. On failure it
 * calls connectDevice() again, and once connectAttempts equals 5 it offers a retry dialog instead.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;

import b.a.a.gatt.GattTask.CompleteListener;
import b.a.a.gatt.GattTask.Status;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class FirmwareVersionListener implements CompleteListener {
    final SettingsFragment fragment;

    FirmwareVersionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Status status) {
        // Results that arrive after the device reference was cleared are ignored entirely.
        if (this.fragment.device != null) {
            if (status == Status.COMPLETED) {
                // A successful read resets the attempt counter, so later failures start counting
                // from zero.
                this.fragment.connectAttempts = 0;
                String version = this.fragment.device.getFirmwareVersion();
                // An empty version string counts as a failed connection: version 0 is stored, the
                // device is disconnected and the user is alerted.
                if (version.equals("")) {
                    this.fragment.disconnectDevice();
                    AppUtils.saveIntPreference("Installed_Firmware_Version", 0, this.fragment.activity);
                    this.fragment.activity.setProgressVisible(false, null);
                    AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, this.fragment.activity);
                } else {
                    // Dots are stripped before parsing, so "1.1.64" becomes 1164. A non-numeric
                    // remainder would throw NumberFormatException.
                    int versionNumber = Integer.parseInt(version.replace(".", ""));
                    AppUtils.saveIntPreference("Installed_Firmware_Version", versionNumber, this.fragment.activity);
                    // An upload starts only for a nonzero version below 1165 other than 1163. For
                    // example, 1164 uploads, while 1163 and 1165 or higher take the else branch.
                    if (versionNumber != 0 && versionNumber != 1163 && versionNumber < 1165) {
                        this.fragment.device.prepareFirmwareUpdate();
                        this.fragment.startFirmwareUpload();
                    } else {
                        // Nothing to update: the device is let go and the screen unlocked.
                        this.fragment.disconnectDevice();
                        this.fragment.activity.setProgressVisible(false, null);
                        this.fragment.updateLayout.setVisibility(android.view.View.GONE);
                    }
                }
            } else if (this.fragment.connectAttempts == 5) {
                this.fragment.connectAttempts = 0;
                this.fragment.activity.setProgressVisible(false, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.activity, R.style.DialogCustomTheme);
                dialogBuilder.setTitle(this.fragment.activity.getResources().getString(R.string.atencion));
                dialogBuilder.setMessage(this.fragment.activity.getResources().getString(R.string.imposible_conectar));
                dialogBuilder.setPositiveButton(this.fragment.activity.getResources().getString(R.string.reintentar), new FirmwareRetryDialogListener(this));
                dialogBuilder.setNegativeButton(this.fragment.activity.getResources().getString(R.string.cancelar), new FirmwareErrorDismissListener(this));
                dialogBuilder.create().show();
            } else {
                this.fragment.connectDevice();
            }
        }

    }
}
