/*
 * Completion callback for a GATT task that reads the firmware version and decides what follows the
 * connection. On success it stores the installed version as an integer preference and then either
 * starts a firmware upload or disconnects and hides the progress overlay. An empty version instead
 * disconnects, stores 0 and shows an error alert. On failure it calls connectDevice again until
 * pendingRequests equals 5, then hides progress and offers a retry or cancel dialog. With no
 * device on the fragment nothing happens.
 */
package com.cyteria.ibedflex.device;

import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

import b.a.a.gatt.GattTask;

class FirmwareStateListener implements GattTask.CompleteListener {

    final SleepSummaryFragment fragment;

    FirmwareStateListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (fragment.device != null) {
            if (status == GattTask.Status.COMPLETED) {
                // Success clears the failed-attempt counter that the failure branch compares
                // against 5.
                fragment.pendingRequests = 0;

                String firmwareVersion = fragment.device.getFirmwareVersion();
                if (firmwareVersion.equals("")) {
                    Log.d("****** MMM", "ResumenSimpleFragment - Conectado: Firmware VACÍO");
                    fragment.disconnectDevice();
                    // Stores 0 so the saved preference shows that no version could be read.
                    AppUtils.saveIntPreference("Installed_Firmware_Version", 0, fragment.activity);
                    fragment.activity.setProgressVisible(false, null);
                    AppUtils.showAlertDialog(R.string.atencion, R.string.imposible_conectar, fragment.activity);
                } else {
                    firmwareVersion = firmwareVersion.replace(".","");

                    // Guardamos la versión del firmware instalado en el teléfono
                    int finalVersion = Integer.parseInt(firmwareVersion);
                    AppUtils.saveIntPreference("Installed_Firmware_Version", finalVersion, fragment.activity);

                    // Tenemos que actualizar el firmware

                    if (finalVersion != 0 && finalVersion != 1163 && finalVersion < 1165) {
                        // Desconectamos y actualizamos
                        fragment.device.disconnect();
                        // Upload is chosen only for nonzero versions below 1165 other than 1163:
                        // 1164 uploads, while 1163, 1165 and 0 take the else branch.
                        fragment.startUpload();
                    } else {
                        // Up to date (or 1163): nothing to upload, so the link and the overlay go.
                        fragment.disconnectDevice();
                        fragment.activity.setProgressVisible(false, null);
                    }

                }
            } else {

                // Only a count of exactly 5 stops retrying; any other count reconnects through
                // connectDevice. The count is reset to 0 before the dialog appears.
                if (fragment.pendingRequests == 5) {

                    fragment.pendingRequests = 0;
                    fragment.activity.setProgressVisible(false, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);

                    builder.setTitle(fragment.activity.getResources().getString(R.string.atencion));
                    builder.setMessage(fragment.activity.getResources().getString(R.string.imposible_conectar));
                    // Retry dismisses the dialog and reconnects through RetryClickListener; Cancel
                    // only dismisses it.
                    builder.setPositiveButton(fragment.activity.getResources().getString(R.string.reintentar), new RetryClickListener(this));
                    builder.setNegativeButton(fragment.activity.getResources().getString(R.string.cancelar), new CancelDialogListener(this));

                    AlertDialog dialog = builder.create();

                    dialog.show();
                } else {

                    // Volvemos a conectar
                    fragment.connectDevice();

                }
            }
        }
    }
}
