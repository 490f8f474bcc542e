/*
 * Result handler for the command that stops the left session. A COMPLETED status closes the
 * progress dialog and shows a notice the user must accept. Any other status sends the stop again
 * through stopLeftSession, until pendingRequests equals 5; then the count is reset and a
 * lost-connection error is shown.
 */
package com.cyteria.ibedflex.connection;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask.Status;
import app.bed.command.StopLeftDreamTask;
import app.bed.command.StopDreamTask;

class StopLeftSessionCallback implements StopLeftDreamTask.StopLeftCallback {
    final BedSessionManager owner;

    StopLeftSessionCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    /**
     * Same flow as StopBothSessionsCallback. Accepting clears the 1 bit through
     * LeftStoppedDialogListener, and other failures fall back to stopLeftSession.
     */
    @Override
    public void onResult(Status status, StopDreamTask.StopResult configResult) {
        // Counter reset on success so the next command's failures count from zero.
        if (status == Status.COMPLETED) {
            this.owner.showProgressDialog(false, 0);
            this.owner.pendingRequests = 0;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.owner.activity, R.style.DialogCustomTheme);
            dialog.setIcon(R.drawable.icono_120);
            dialog.setTitle(this.owner.activity.getResources().getString(R.string.aviso));
            // setCancelable(false) leaves the accept button as the only way to close the notice,
            // so the flow goes on only through LeftStoppedDialogListener.
            dialog.setCancelable(false);
            dialog.setMessage(this.owner.activity.getResources().getString(R.string.stop_pennding_session));
            dialog.setNegativeButton(this.owner.activity.getResources().getString(R.string.aceptar), new LeftStoppedDialogListener(this));
            dialog.create().show();
        } else if (this.owner.pendingRequests == 5) {
            this.owner.pendingRequests = 0;
            this.owner.showErrorDialog(R.string.lost_connection);
        } else {
            // Retry path: the count is neither read nor changed here, so how the limit is reached
            // depends on how stopLeftSession handles pendingRequests.
            this.owner.stopLeftSession();
        }
    }
}
