/*
 * Reacts to the outcome of a profile send to the bed. A COMPLETED status hides any progress
 * indicator and shows a confirmation whose OK button continues through OkDialogListener. Any other
 * status counts one failed attempt in the fragment's pendingCount. Below five failures it resends
 * the profile at once. On the fifth it resets the count and asks the user to retry
 * (RetryDialogListener) or cancel (CancelDialogListener).
 */
package com.cyteria.ibedflex.bed2;

import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;

class ConnectionResultListener implements GattTask.CompleteListener {
    final ProfileSendFragment fragment;
    final CuffDevice service;

    ConnectionResultListener(ProfileSendFragment fragment, CuffDevice service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            if (fragment.activity.isProgressVisible()) {
                fragment.activity.setProgressVisible(false, null);
            }
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
            confirmDialog.setTitle(R.string.aviso);
            confirmDialog.setIcon(R.drawable.icono_120);
            confirmDialog.setMessage(R.string.perfil_en_cama_ok);
            confirmDialog.setPositiveButton(R.string.aceptar, new OkDialogListener(this));
            android.app.Dialog dialog = confirmDialog.create();
            // Not cancellable, so back or an outside tap cannot close it; OK is the only way out,
            // and OK runs OkDialogListener.
            dialog.setCancelable(false);
            dialog.show();
            return;
        }
        // Example: the first four failures each resend straight away; the fifth brings the count
        // to 5, shows the dialog instead of resending, and counting starts again from 0.
        fragment.pendingCount++;
        if (fragment.pendingCount == 5) {
            fragment.pendingCount = 0;
            try {
                if (fragment.activity.isProgressVisible()) {
                    fragment.activity.setProgressVisible(false, null);
                }
                AlertDialog.Builder retryDialog = new AlertDialog.Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                retryDialog.setTitle(R.string.atencion);
                retryDialog.setIcon(R.drawable.icono_120);
                retryDialog.setMessage(R.string.imposible_conectar);
                retryDialog.setPositiveButton(R.string.reintentar, new RetryDialogListener(this));
                retryDialog.setNegativeButton(R.string.cancelar, new CancelDialogListener(this));
                retryDialog.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fragment.resendProfile(service);
        }
    }
}
