/*
 * Completion callback for erasing session data from the bed. On success it clears pendingRequests,
 * disconnects and goes to the main screen, through startMainActivity on the splash screen or
 * openMainTab elsewhere. Other results retry through removeBedSessions until pendingRequests
 * equals 5. At that point it disconnects and shows an Accept-only dialog handled by
 * ErrorDismissListener.
 */
package com.cyteria.ibedflex.connection;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;
import app.bed.command.EraseDataController;

class ServiceStateCallback implements EraseDataController.EraseDataCallback {
    final BedSessionManager owner;

    ServiceStateCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(GattTask.Status status, EraseDataController.EraseDataResult eraseDataResult) {
        if (status == GattTask.Status.COMPLETED) {
            owner.pendingRequests = 0;
            owner.disconnect();
            if (owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
                owner.startMainActivity();
            } else {
                owner.openMainTab();
            }
        } else if (owner.pendingRequests == 5) {
            owner.pendingRequests = 0;
            owner.disconnect();

            // showProgressDialog sits inside the try. A failure while hiding the progress or
            // building the dialog therefore prints the stack trace and then falls back to
            // showErrorDialog.
            try {
                owner.showProgressDialog(false, 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.atencion);
                builder.setIcon(R.drawable.icono_120);
                builder.setCancelable(false);
                builder.setMessage(R.string.imposible_conectar);
                builder.setPositiveButton(R.string.aceptar, new ErrorDismissListener(this));
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
                owner.showErrorDialog(R.string.lost_connection);
            }
        } else {
            owner.removeBedSessions();
        }
    }
}
