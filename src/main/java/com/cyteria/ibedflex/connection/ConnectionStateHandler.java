/*
 * Completion callback for a bed connection attempt made through BedSessionManager. On success it
 * clears the shared pendingRequests counter, installs a ScanResultListener for status updates and
 * schedules DelayedCheckTask to call startSession later. Any other result calls connectBed again,
 * unless pendingRequests equals 5. In that case it shows a non-cancelable dialog whose Retry and
 * Cancel buttons go to ReconnectClickListener and CancelClickListener.
 */
package com.cyteria.ibedflex.connection;

import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;

class ConnectionStateHandler implements GattTask.CompleteListener {
    final BedSessionManager owner;

    ConnectionStateHandler(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            owner.pendingRequests = 0;
            owner.bedConnection.setStatusListener(new ScanResultListener(this));
            // new Handler() binds to the calling thread's Looper, so startSession runs on this
            // thread after 5000 ms. By then the ScanResultListener installed just above may have
            // received statuses.
            new Handler().postDelayed(new DelayedCheckTask(this), 5000L);
        } else if (owner.pendingRequests == 5) {
            owner.pendingRequests = 0;
            owner.showProgressDialog(false, 0);

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
                builder.setTitle(owner.activity.getResources().getString(R.string.atencion));
                builder.setIcon(R.drawable.icono_120);
                builder.setCancelable(false);
                builder.setMessage(owner.activity.getResources().getString(R.string.imposible_conectar));
                builder.setPositiveButton(owner.activity.getResources().getString(R.string.reintentar), new ReconnectClickListener(this));
                builder.setNegativeButton(owner.activity.getResources().getString(R.string.cancelar), new CancelClickListener(this));
                builder.create().show();
            } catch (Exception e) {
                owner.showErrorDialog(R.string.lost_connection);
            }
        } else {
            owner.connectBed();
        }
    }
}
