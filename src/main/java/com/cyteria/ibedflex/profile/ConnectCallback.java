/*
 * Handles the outcome of a GATT task for one CuffDevice profile. Success hides any progress and
 * shows a confirmation whose OK button is BedConnectOkListener. Failure counts attempts in
 * fragment.counter and either calls sendProfileOnly again or, at the limit, offers retry and
 * cancel through RetryConnectListener and CancelConnectListener.
 */
package com.cyteria.ibedflex.profile;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.derucci.ngmatt.derucci.R;

import app.device.CuffDevice;
import b.a.a.gatt.GattTask;

class ConnectCallback implements GattTask.CompleteListener {

    final SideSelectionFragment fragment;
    final CuffDevice bedProfile;

    ConnectCallback(SideSelectionFragment fragment, CuffDevice bedProfile) {
        this.fragment = fragment;
        this.bedProfile = bedProfile;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            if (fragment.activity.isProgressVisible())
                fragment.activity.setProgressVisible(false, null);

            AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
            builder2.setTitle(R.string.aviso);
            builder2.setIcon(R.drawable.icono_120);
            builder2.setMessage(R.string.perfil_en_cama_ok);
            builder2.setPositiveButton(R.string.aceptar, new BedConnectOkListener(this));
            Dialog dial = builder2.create();
            // Not cancelable, so the only way out is the OK button and the requests it sends.
            dial.setCancelable(false);
            dial.show();

        } else {
            // counter lives on the fragment, so it outlasts this callback object, and success does
            // not reset it here. Starting from 0, failures one to four resend at once, and the
            // fifth resets it to 0 and shows the dialog.
            fragment.counter++;
            if (fragment.counter == 5) {
                fragment.counter = 0;
                // Any exception while building or showing the dialog is printed and dropped, which
                // leaves no dialog and the counter already back at 0.
                try {
                    if (fragment.activity.isProgressVisible())
                        fragment.activity.setProgressVisible(false, null);

                    AlertDialog.Builder builder3 = new AlertDialog.Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                    builder3.setTitle(R.string.atencion);
                    builder3.setIcon(R.drawable.icono_120);
                    builder3.setMessage(R.string.imposible_conectar);
                    builder3.setPositiveButton(R.string.reintentar, new RetryConnectListener(this));
                    builder3.setNegativeButton(R.string.cancelar, new CancelConnectListener(this));
                    AlertDialog mainDialog3 = builder3.create();
                    mainDialog3.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else fragment.sendProfileOnly(bedProfile);
        }
    }
}
