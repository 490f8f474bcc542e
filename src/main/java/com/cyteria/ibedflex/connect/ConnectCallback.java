/*
 * Handles the result of a SettingsFragment2 device-info read. On success it copies the firmware,
 * bootloader, hardware and serial values into the fragment, waits 200 ms and calls applyPressures
 * with null. On failure it calls readDeviceInfo again until retryCount reaches 5, then asks the
 * user whether to retry. A completed read with an empty firmware version is treated as a failed
 * connection.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import b.a.a.gatt.GattTask;

import java.util.ArrayList;

class ConnectCallback implements GattTask.CompleteListener {
    final SettingsFragment2 fragment;

    ConnectCallback(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override public void onComplete(GattTask.Status status) {

        // Posted to the UI thread first, whatever the status.
        fragment.getActivity().runOnUiThread(new HideProgressRunnable(this));
        if (status == GattTask.Status.COMPLETED) {
            // An empty firmware string disconnects and shows the cannot-connect alert instead of
            // storing any values.
            if (fragment.device.getFirmwareVersion().equals("")) {
                fragment.disconnectDevice();
                fragment.activity.setProgressVisible(false, null);
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar,
                        fragment.activity);
            } else {

                fragment.versionPic = fragment.device.getFirmwareVersion();
                fragment.versionValv = fragment.device.getBootloaderVersion();
                fragment.versionBle = fragment.device.getHardwareVersion();
                fragment.description = fragment.device.getSerialNumber();

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fragment.applyPressures((ArrayList) null);
            }
        } else {
            fragment.retryCount++;
            // With retryCount at 0, failures 1 to 4 call readDeviceInfo again. The 5th resets the
            // count and shows a non-cancelable dialog with RetryClickListener and
            // CancelClickListener.
            if (fragment.retryCount == 5) {
                fragment.retryCount = 0;
                try {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.reintentar, new RetryClickListener(this));
                    builder.setNegativeButton(R.string.cancelar, new CancelClickListener(this));
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                fragment.readDeviceInfo();
            }
        }
    }
}
