/*
 * Closes out one upload attempt. The upload progress panel is always cleared and the screen
 * unlocked first, and then the status picks the next step. Success shows a sending indicator and
 * passes the profile on. Failure retries, or at five asks the user through RetryPostListener or
 * CancelPostListener.
 */
package com.cyteria.ibedflex.profile;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.derucci.ngmatt.derucci.R;

import app.device.CuffDevice;
import app.device.protocol.ProfileReport;
import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

/**
 * Result handler for the upload started by startUpload. Success moves on to sendProfileOnly.
 * Failure restarts the upload with the same body-mass figure until the limit is reached.
 */
class SendProfileCallback implements ResultGattTask.ResultListener<ProfileReport> {
    final SideSelectionFragment fragment;
    final CuffDevice bedProfile;
    final double bmi;

    SendProfileCallback(SideSelectionFragment fragment, CuffDevice bedProfile, double bmi) {
        this.fragment = fragment;
        this.bedProfile = bedProfile;
        this.bmi = bmi;
    }

    @Override
    public void onResult(GattTask.Status status, ProfileReport info) {

        // The reset runs before the status check, so the drawer and touch input are released on
        // success and failure alike. If FLAG_NOT_TOUCHABLE stayed set, the window would ignore
        // every touch, including the dialog's buttons.
        fragment.uploadingText.setText("");
        fragment.percentText.setText("");
        fragment.progressBar.setProgress(0);
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.activity.setDrawerLocked(false);
        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (status == GattTask.Status.COMPLETED) {
            // This class only reads and resets attempts, and zeroing it on success means a later
            // failure check starts from 0.
            fragment.attempts = 0;
            //siguiente paso
            fragment.activity.setProgressVisible(true, fragment.getActivity().getResources().getString(R.string.enviando_perfil));
            fragment.sendProfileOnly(bedProfile);

        } else {
            // The dialog opens only when attempts is exactly 5, and any other value restarts the
            // upload at once. Exceptions while showing the dialog are printed and swallowed, with
            // attempts already back at 0.
            if (fragment.attempts == 5) {
                fragment.attempts = 0;
                try {
                    if (fragment.activity.isProgressVisible())
                        fragment.activity.setProgressVisible(false, null);

                    AlertDialog.Builder builder3 = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
                    builder3.setTitle(R.string.atencion);
                    builder3.setIcon(R.drawable.icono_120);
                    builder3.setMessage(R.string.imposible_conectar);
                    builder3.setPositiveButton(R.string.reintentar, new RetryPostListener(this));
                    builder3.setNegativeButton(R.string.cancelar, new CancelPostListener(this));
                    Dialog mainDialog3 = builder3.create();
                    mainDialog3.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                fragment.startUpload(bedProfile, bmi);
            }
        }
    }
}
