/*
 * Handles the result of a profile upload. Whatever the status, it first clears the upload progress
 * display and unlocks the drawer and touch input. On success it resets sendAttempts, shows a
 * sending message and calls resendProfile. On failure, if sendAttempts is exactly 5 it resets the
 * count and offers retry or cancel; otherwise it sends again with the same weight.
 */
package com.cyteria.ibedflex.bed2;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;
import app.device.CuffDevice;
import app.device.protocol.ProfileReport;

class UploadResultListener implements ResultGattTask.ResultListener<ProfileReport> {
    final ProfileSendFragment fragment;
    final CuffDevice service;
    final double weight;

    UploadResultListener(ProfileSendFragment fragment, CuffDevice service, double weight) {
        this.fragment = fragment;
        this.service = service;
        this.weight = weight;
    }

    @Override
    public void onResult(GattTask.Status status, ProfileReport result) {
        // Cleared before the status is checked, so a resend or the dialog always starts from an
        // empty progress display.
        fragment.uploadingLbl.setText("");
        fragment.percentageText.setText("");
        fragment.progressBar.setProgress(0);
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.activity.setDrawerLocked(false);
        // Make the window touchable again
        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (status == GattTask.Status.COMPLETED) {
            fragment.sendAttempts = 0;
            fragment.activity.setProgressVisible(true, fragment.getActivity().getResources().getString(R.string.enviando_perfil));
            fragment.resendProfile(service);
            return;
        }
        // The counter is only compared and reset here, not incremented; reaching exactly 5 opens
        // the dialog, and resetting to 0 starts the next round of attempts from scratch.
        if (fragment.sendAttempts == 5) {
            fragment.sendAttempts = 0;
            try {
                if (fragment.activity.isProgressVisible()) {
                    fragment.activity.setProgressVisible(false, null);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
                dialog.setTitle(R.string.atencion);
                dialog.setIcon(R.drawable.icono_120);
                dialog.setMessage(R.string.imposible_conectar);
                dialog.setPositiveButton(R.string.reintentar, new RetryUploadListener(this));
                dialog.setNegativeButton(R.string.cancelar, new CancelUploadListener(this));
                dialog.create().show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            fragment.sendWithTarget(service, weight);
        }
    }
}
