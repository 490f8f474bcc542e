/*
 * Result handler for the command that stops both bed sessions. On COMPLETED it shows a notice
 * whose accept button hands control to BothStoppedDialogListener. On any other status it either
 * gives up with a lost-connection error once pendingRequests reaches 5, or sends the stop again
 * through stopBothSessions. pendingRequests is shared with BedSessionManager and set to 0 on both
 * exits.
 */
package com.cyteria.ibedflex.connection;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask.Status;
import app.bed.command.StopBothDreamTask;
import app.bed.command.StopDreamTask;

class StopBothSessionsCallback implements StopBothDreamTask.StopBothCallback {
    final BedSessionManager owner;

    StopBothSessionsCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Status status, StopDreamTask.StopResult commandResult) {
        // On success the progress dialog closes and the counter resets. checkRecalibration only
        // runs once the user accepts the notice.
        if (status == Status.COMPLETED) {
            this.owner.showProgressDialog(false, 0);
            this.owner.pendingRequests = 0;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.owner.activity, R.style.DialogCustomTheme);
            dialog.setIcon(R.drawable.icono_120);
            dialog.setTitle(this.owner.activity.getResources().getString(R.string.aviso));
            // Not cancelable, so the accept button is the only way to close the notice and go on.
            dialog.setCancelable(false);
            dialog.setMessage(this.owner.activity.getResources().getString(R.string.stop_pennding_session));
            dialog.setNegativeButton(this.owner.activity.getResources().getString(R.string.aceptar), new BothStoppedDialogListener(this));
            dialog.create().show();
        } else if (this.owner.pendingRequests == 5) {
            this.owner.pendingRequests = 0;
            this.owner.showErrorDialog(R.string.lost_connection);
        } else {
            // Any other failure falls back to stopBothSessions.
            this.owner.stopBothSessions();
        }
    }
}
