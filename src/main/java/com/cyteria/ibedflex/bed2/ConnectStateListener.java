/*
 * Completion handler for a calibration connection attempt. On success it resets connectAttempts,
 * parses and stores the bed's firmware version, and for version 2010 or higher disconnects and
 * shows a blocking warning; lower versions return with no dialog. On failure it calls
 * startConnection again unless connectAttempts equals 5, in which case it resets the count and
 * offers retry or cancel.
 */
package com.cyteria.ibedflex.bed2;

import android.support.v7.app.AlertDialog;

import b.a.a.gatt.GattTask;
import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectStateListener implements GattTask.CompleteListener {

    final PhysicalCalibrationFragment owner;

    ConnectStateListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onComplete(GattTask.Status gattTaskStatus) {
        AlertDialog.Builder builder;
        if(gattTaskStatus == GattTask.Status.COMPLETED) {
            this.owner.connectAttempts = 0;
            int firmwareVersion = Integer.valueOf(this.owner.bluetoothConnection.getFirmwareVersion().replace(".", "")).intValue();
            AppUtils.saveIntPreference("Installed_Firmware_Version", firmwareVersion, this.owner.activity);
            if(firmwareVersion < 2010) {
                return;
            }

            this.owner.disconnect();
            this.owner.activity.showProgress(false, null);
            builder = new AlertDialog.Builder(this.owner.activity, R.style.DialogCustomTheme);
            builder.setTitle(this.owner.activity.getResources().getString(R.string.atencion));
            builder.setIcon(R.drawable.icono_120);
            builder.setCancelable(false);
            builder.setMessage(this.owner.activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
            builder.setPositiveButton(this.owner.activity.getResources().getString(R.string.aceptar), new ConnectDismissListener(this));
        } else {
            // Any count other than exactly 5 retries at once; the count is only compared and reset
            // here, never raised.
            if(this.owner.connectAttempts != 5) {
                this.owner.startConnection();
                return;
            }

            this.owner.connectAttempts = 0;
            if(this.owner.activity.isProgressShowing()) {
                this.owner.activity.showProgress(false, null);
            }

            builder = new AlertDialog.Builder(this.owner.activity, R.style.DialogCustomTheme);
            builder.setTitle(this.owner.activity.getResources().getString(R.string.atencion));
            builder.setMessage(this.owner.activity.getResources().getString(R.string.imposible_conectar));
            builder.setCancelable(false);
            builder.setPositiveButton(this.owner.activity.getResources().getString(R.string.reintentar), new RetryConnectListener(this));
            builder.setNegativeButton(this.owner.activity.getResources().getString(R.string.cancelar), new ReconnectDismissListener(this));
        }

        // Both branches fall through to here to build and show whichever dialog they configured.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
