/*
 * Completion callback for the checks made before a bed session. It reads the firmware version
 * string from bedConnection into the shared serverUrl field and decides whether to go on. An empty
 * version, or one of 2010 or above, disconnects, hides the progress dialog and shows a message
 * whose Accept button goes to RestartDismissListener or ProceedClickListener. Lower versions are
 * saved under Installed_Firmware_Version and continue with connectBed. Other results retry through
 * resetBed until pendingRequests equals 5, when a Retry/Cancel dialog appears instead.
 */
package com.cyteria.ibedflex.connection;

import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

import b.a.a.gatt.GattTask;

class ConnectionStateListener implements GattTask.CompleteListener {
    final BedSessionManager owner;

    ConnectionStateListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            owner.pendingRequests = 0;
            Log.d(BedSessionManager.LOG_TAG, "PreviousChecks - Conectado: " + owner.bedConnection.isConnected());
            owner.serverUrl = owner.bedConnection.getFirmwareVersion();
            AlertDialog.Builder builder;
            // The empty version is handled before parsing, because Integer.valueOf on an empty
            // string would throw NumberFormatException.
            if (owner.serverUrl.equals("")) {
                Log.d(BedSessionManager.LOG_TAG, "PreviousChecks - Conectado: Firmware VACÍO");
                owner.disconnect();
                owner.showProgressDialog(false, 0);
                builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
                builder.setTitle(owner.activity.getResources().getString(R.string.atencion));
                builder.setIcon(R.drawable.icono_120);
                builder.setCancelable(false);
                builder.setMessage(owner.activity.getResources().getString(R.string.imposible_conectar));
                builder.setPositiveButton(owner.activity.getResources().getString(R.string.aceptar), new RestartDismissListener(this));
            } else {
                owner.serverUrl = owner.serverUrl.replace(".", "");
                int firmwareVersion = Integer.valueOf(owner.serverUrl).intValue();
                // The version is saved before the threshold check, so it is stored whether or not
                // the bed can be used.
                AppUtils.saveInt("Installed_Firmware_Version", firmwareVersion, owner.activity);
                // Only firmware below 2010 can be talked to; newer versions get the "not possible" dialog
                if (firmwareVersion < 2010) {
                    // Outside the splash screen the activity must be a MainActivity2, because it
                    // is cast to set the flag.
                    if (!owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
                        ((MainActivity2) owner.activity).setNaFlag(true);
                    }

                    owner.connectBed();
                    // Returning skips the shared builder.create().show() at the end, so no dialog
                    // appears on this path.
                    return;
                }

                owner.disconnect();
                owner.showProgressDialog(false, 0);
                builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
                builder.setTitle(owner.activity.getResources().getString(R.string.atencion));
                builder.setIcon(R.drawable.icono_120);
                builder.setCancelable(false);
                builder.setMessage(owner.activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                builder.setPositiveButton(owner.activity.getResources().getString(R.string.aceptar), new ProceedClickListener(this));
            }
            // Shows whichever of the two dialogs was built above.
            builder.create().show();
        } else if (owner.pendingRequests == 5) {
            owner.pendingRequests = 0;
            owner.showProgressDialog(false, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
            builder.setTitle(owner.activity.getResources().getString(R.string.atencion));
            builder.setIcon(R.drawable.icono_120);
            builder.setCancelable(false);
            builder.setMessage(owner.activity.getResources().getString(R.string.imposible_conectar));
            builder.setPositiveButton(owner.activity.getResources().getString(R.string.reintentar), new RetryClickListener(this));
            builder.setNegativeButton(owner.activity.getResources().getString(R.string.cancelar), new ExitOrNavigateClickListener(this));
            builder.create().show();
        } else {
            // The result was neither completed nor at the limit of 5, so resetBed is called to try
            // again.
            owner.resetBed();
        }
    }
}
