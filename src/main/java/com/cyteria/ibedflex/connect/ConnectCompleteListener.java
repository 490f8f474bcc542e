/*
 * Handles the end of the GATT task that reads the bed's state for SettingsFragment2. A completed
 * task with an empty firmware version counts as a failed connection: the device is disconnected,
 * the progress is hidden and an alert is shown. Otherwise the version fields and serial number are
 * copied to the fragment and connected is set. TestResultListener later checks and clears that
 * flag. Any other status calls readDeviceState again, and every fifth failure asks the user to
 * retry or cancel instead.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;

import b.a.a.gatt.GattTask;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectCompleteListener implements GattTask.CompleteListener {
    final SettingsFragment2 fragment;

    ConnectCompleteListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        fragment.getActivity().runOnUiThread(new ReadStateDoneRunnable(this));

        if (status == GattTask.Status.COMPLETED) {
            // getFirmwareVersion is compared with equals, so it must not be null. An empty string
            // means no version was read.
            if (fragment.device.getFirmwareVersion().equals("")) {
                fragment.disconnectDevice();
                fragment.activity.setProgressVisible(false, null);
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, fragment.activity);

            } else {
                // TestResultListener writes these fields into the report as version_pic,
                // version_valv and version_ble.
                fragment.versionPic = fragment.device.getFirmwareVersion();
                fragment.versionValv = fragment.device.getBootloaderVersion();
                fragment.versionBle = fragment.device.getHardwareVersion();
                fragment.description = fragment.device.getSerialNumber();

                // This flag is what lets TestResultListener build exactly one report after this
                // read.
                fragment.connected = true;
            }
        } else {
            fragment.retryCount++;
            // retryCount carries over between calls. Failures 1 to 4 retry at once. On the fifth
            // the count goes back to 0 and the dialog waits for the user, so after Retry the count
            // starts over.
            if (fragment.retryCount == 5) {
                fragment.retryCount = 0; //Reinicia el valor del contador

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    builder.setCancelable(false);
                    // Retry button click listener
                    builder.setPositiveButton(R.string.reintentar, new RetryDialogListener(this));

                    // Cancel button click listener
                    builder.setNegativeButton(R.string.cancelar, new DismissDialogListener(this));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fragment.readDeviceState();
            }
        }
    }
}
