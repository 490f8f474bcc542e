/*
 * Receives the clock-sync result started by BluetoothConnectFragment.connectDevice. Success moves
 * on to connectBySide with the stored device. Failure calls connectDevice again until the owner's
 * attempts count reaches 5, then offers a retry or cancel dialog.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;
import app.device.CuffDevice;
import b.a.a.gatt.GattTask;

class RetryConnectListener implements GattTask.CompleteListener {

    final BluetoothConnectFragment owner;
    final CuffDevice device;

    RetryConnectListener(BluetoothConnectFragment owner, CuffDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            owner.connectBySide(device);
        } else {
            owner.attempts++;
            // attempts starts at 0 after startScanning, so failures 1 to 4 retry. The 5th resets
            // it, hides progress and shows the dialog. Any exception while building the dialog is
            // printed rather than thrown out of the callback.
            if (owner.attempts == 5) {
                owner.attempts = 0;

                try {


                    if (owner.activity.isProgressVisible()) {
                        owner.activity.setProgressVisible(false, null);
                    }


                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(owner.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    builder.setPositiveButton(R.string.reintentar, new ResetConnectorDialogListener(this));
                    builder.setNegativeButton(R.string.cancelar, new DismissRetryDialogListener(this));
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                owner.connectDevice(device);
            }
        }
    }
}
