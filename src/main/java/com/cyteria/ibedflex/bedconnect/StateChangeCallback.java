/*
 * Decides what follows a connection attempt to the bed. A completed attempt reads the firmware
 * version, stores it as a preference and marks the status views as connected. By version number it
 * then offers an update, disconnects, or reports that the bed cannot be used. A failed attempt
 * calls connectDevice again until attemptCount reaches 5, then offers retry or cancel. Every path
 * that does not return builds a dialog into errorConnectionBuilder, which is shown at the end.
 */
package com.cyteria.ibedflex.bedconnect;

import android.app.Dialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import b.a.a.gatt.GattTask;

/**
 * Callback de la comunicación del firmware bluetooth
 */

class StateChangeCallback implements GattTask.CompleteListener {
    final CheckStatusFragment owner;

    StateChangeCallback(CheckStatusFragment view) {
        this.owner = view;
    }

    @Override
    public void onComplete(GattTask.Status result) {
        android.support.v7.app.AlertDialog.Builder errorConnectionBuilder = null;
        // Once the screen was left (resetState clears connectionManager, or the fragment is
        // detached) nothing is retried.
        if (owner.connectionManager == null || owner.getActivity() == null) {
            return;
        }
        // A status other than COMPLETED counts as a failed connect. connectDevice is retried until
        // attemptCount equals 5, and then a retry/cancel dialog is offered.
        if (result == GattTask.Status.COMPLETED) {
            if (result == GattTask.Status.COMPLETED) {
                owner.attemptCount = 0;
                // An empty version string is handled as a failed read, not as a version.
                String firmwareVersion = owner.connectionManager.getFirmwareVersion();
                    if (firmwareVersion.equals("")) {
                        owner.cancelConnection();
                        AppUtils.saveIntPreference("Installed_Firmware_Version", 0, owner.mainActivity);
                        owner.mainActivity.setProgressVisible(false, null);
                        AppUtils.showAlertDialog(R.string.atencion, R.string.imposible_conectar, owner.mainActivity);
                        return;
                    } else {
                        firmwareVersion = firmwareVersion.replace(".", "");
                        AppUtils.saveIntPreference("Installed_Firmware_Version", Integer.valueOf(firmwareVersion).intValue(), owner.mainActivity);

                    }

                // firmwareVersion already holds the dot-free digits here, because the empty case
                // returned above.
                int versionCode = Integer.parseInt(firmwareVersion);

                // The connected tick is shown and the info button hidden before any version-based
                // dialog.
                owner.connectionImage.setImageResource(R.drawable.tick);
                owner.connectionInfoButton.setVisibility(View.GONE);

                // The left bed gets cama_chica2 only when leftSex is set and is neither "Manual"
                // nor "Male"; null, "Manual" and "Male" all give cama_chico2.
                if (owner.mainActivity.leftSex != null && !owner.mainActivity.leftSex.equals("Manual") && !owner.mainActivity.leftSex.equals("Male")) {
                    owner.leftBedLayout.setBackground(owner.getResources().getDrawable(R.drawable.cama_chica2));
                } else {
                    owner.leftBedLayout.setBackground(owner.getResources().getDrawable(R.drawable.cama_chico2));
                }

                // The right side follows the same rule using rightSex.
                if (owner.mainActivity.rightSex != null && !owner.mainActivity.rightSex.equals("Manual") && !owner.mainActivity.rightSex.equals("Male")) {
                    owner.rightBedLayout.setBackground(owner.getResources().getDrawable(R.drawable.cama_chica2));
                } else {
                    owner.rightBedLayout.setBackground(owner.getResources().getDrawable(R.drawable.cama_chico2));
                }

                if (versionCode < 1165) {
                    owner.mainActivity.setProgressVisible(false, null);
                        errorConnectionBuilder = new android.support.v7.app.AlertDialog.Builder(owner.mainActivity, R.style.DialogCustomTheme);
                        errorConnectionBuilder.setTitle(R.string.atencion);
                        errorConnectionBuilder.setMessage(R.string.recomendacion);
                        // The dialog is not cancelable, so the user must choose one of its two
                        // buttons.
                        errorConnectionBuilder.setCancelable(false);
                        errorConnectionBuilder.setIcon(R.drawable.icono_120);
                        // Accept closes the dialog and starts the hex upload; cancel disconnects
                        // the device.
                        errorConnectionBuilder.setPositiveButton(R.string.aceptar, new RetryCancelListener(this));
                        errorConnectionBuilder.setNegativeButton(R.string.cancelar, new CancelRecommendListener(this));
                } else if (versionCode < 2010) {
                        owner.disconnectDevice();
                        return;
                } else {
                    owner.cancelConnection();
                    owner.mainActivity.setProgressVisible(false, null);
                        errorConnectionBuilder = new android.support.v7.app.AlertDialog.Builder(owner.mainActivity, R.style.DialogCustomTheme);
                        errorConnectionBuilder.setTitle(owner.mainActivity.getResources().getString(R.string.atencion));
                        errorConnectionBuilder.setIcon(R.drawable.icono_120);
                        errorConnectionBuilder.setCancelable(false);
                        errorConnectionBuilder.setMessage(owner.mainActivity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                        errorConnectionBuilder.setPositiveButton(owner.mainActivity.getResources().getString(R.string.aceptar),
                                new DismissListener(this));
                }
            } else {
                // Not reached: the other statuses take the retry branch below.
                return;
            }
        } else {
            // The count is reset before the dialog, so a retry from DismissRetryListener begins
            // again at 0.
            if (owner.attemptCount == 5) {
                owner.attemptCount = 0;
                owner.mainActivity.setProgressVisible(false, null);
                    errorConnectionBuilder = new android.support.v7.app.AlertDialog.Builder(owner.mainActivity, R.style.DialogCustomTheme);
                    errorConnectionBuilder.setTitle(owner.mainActivity.getResources().getString(R.string.atencion));
                    errorConnectionBuilder.setMessage(owner.mainActivity.getResources().getString(R.string.imposible_conectar));
                    errorConnectionBuilder.setPositiveButton(owner.mainActivity.getResources().getString(R.string.reintentar),
                            new DismissRetryListener(this));
                    errorConnectionBuilder.setNegativeButton(owner.mainActivity.getResources().getString(R.string.cancelar),
                            new DismissOnlyListener(this));
            } else {
                // Retries at once without a dialog; the progress view is left as it is.
                owner.connectDevice();
                return;
            }
        }
        // Reached only after one of the three dialog branches has assigned the builder.
        Dialog alert = errorConnectionBuilder.create();
        alert.show();
    }
}
