/*
 * Handles the result of a GATT connection task for SettingsFragment2. On success it copies the
 * device's firmware, bootloader and hardware versions and its serial number into the fragment,
 * waits briefly and applies the valve states. A completed task with an empty firmware version
 * counts as a failed connection instead. On failure it reconnects at once using the same device.
 * On the fifth counted failure it resets the counter and shows a retry/cancel dialog.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;

import java.util.ArrayList;

import b.a.a.gatt.GattTask;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectionStateListener implements GattTask.CompleteListener {
    ConnectionStateListener(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void onComplete(GattTask.Status status) {
        if(status == GattTask.Status.COMPLETED) {
            // An empty firmware version stops the flow here: the link is dropped, progress is
            // hidden and the user is alerted, and nothing is copied.
            if(this.owner.device.getFirmwareVersion().equals("")) {
                this.owner.disconnectDevice();
                this.owner.activity.setProgressVisible(false, (String)null);
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, this.owner.activity);
            } else {
                this.owner.versionPic = this.owner.device.getFirmwareVersion();
                this.owner.versionValv = this.owner.device.getBootloaderVersion();
                this.owner.versionBle = this.owner.device.getHardwareVersion();
                this.owner.description = this.owner.device.getSerialNumber();

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // null is passed as the list, unlike ConfirmClickListener, which passes the list
                // it holds.
                this.owner.applyValveStates((ArrayList)null);
            }
        } else {
            this.owner.retryCount++;
            // Example: failures one to four raise retryCount to 1 through 4 and reconnect; the
            // fifth raises it to 5, resets it to 0 and asks the user.
            if(this.owner.retryCount == 5) {
                this.owner.retryCount = 0;

                // Any exception from the progress check or from building the dialog is printed and
                // swallowed, and no dialog appears.
                try {
                    if(this.owner.activity != null && this.owner.activity.isProgressVisible()) {
                        this.owner.activity.setProgressVisible(false, (String)null);
                    }

                    this.owner.notifSwitch.setEnabled(true);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.owner.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    // Not cancelable, so the dialog only closes through retry or cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.reintentar, new RetryConnectDeviceListener(this));
                    builder.setNegativeButton(R.string.cancelar, new DismissConnectRetryListener(this));
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Silent retry: connectDevice is started again with the same device, and its
                // result arrives back in this listener.
                this.owner.connectDevice(this.owner.device);
            }
        }

    }

    final SettingsFragment2 owner;
}
