/*
 * Handles the outcome of a GATT task that sends pressure commands and returns a profile report. A
 * completed task clears the pending-request counter and syncs the bed state. A failure either
 * resends the same commands through saveTubeSettings or, once the counter equals 5, hides the
 * progress dialog and shows a non-cancelable error whose only button leads to the main screen.
 */
package com.cyteria.ibedflex.connection;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask.Status;
import b.a.a.gatt.ResultGattTask;
import app.device.protocol.PressureValue;
import app.device.protocol.ProfileReport;

class ConnectCallback implements ResultGattTask.ResultListener<ProfileReport> {
    final BedSessionManager owner;
    final PressureValue[] commands;

    ConnectCallback(BedSessionManager owner, PressureValue[] pressureValues) {
        this.owner = owner;
        this.commands = pressureValues;
    }

    @Override
    public void onResult(Status status, ProfileReport profileReport) {
        // Results that arrive after the connection or the activity was cleared are ignored.
        if (this.owner.bedConnection != null && this.owner.activity != null) {
            if (status == Status.COMPLETED) {
                this.owner.pendingRequests = 0;
                this.owner.syncBedState();
            } else if (this.owner.pendingRequests == 5) {
                this.owner.pendingRequests = 0;
                this.owner.showProgressDialog(false, 0);
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this.owner.activity, R.style.DialogCustomTheme);
                    dialog.setTitle(R.string.atencion);
                    dialog.setIcon(R.drawable.icono_120);
                    dialog.setCancelable(false);
                    dialog.setMessage(R.string.imposible_conectar);
                    dialog.setNegativeButton(R.string.aceptar, new SplashAwareRetryListener(this));
                    dialog.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.owner.saveTubeSettings(this.commands);
            }
        }
    }
}
