/*
 * Handles the end of a firmware upload task on CheckStatusFragment by first unlocking navigation
 * and the drawer and clearing the progress texts, then picking one of three outcomes. A completed
 * upload shows a non-cancelable success dialog. A failure with attemptCount at 5 resets the count
 * and offers retry or cancel. Any other failure restarts the upload at once.
 */
package com.cyteria.ibedflex.bedconnect;

import android.app.Dialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

/**
 * Determina las acciones a realizar al tener el cambio de estado
 */

class ConnectionResultCallback implements ResultGattTask.ResultListener {
    final CheckStatusFragment owner;

    ConnectionResultCallback(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onResult(GattTask.Status status, Object result) {
        // Clearing this flag is what lets InfoClickListener and LegendClickListener respond to
        // clicks again.
        owner.mainActivity.navigationLocked = false;
        owner.progressLayout.setVisibility(View.GONE);
        owner.mainActivity.setDrawerLocked(false);
        owner.uploadingText.setText("");
        owner.percentageText.setText("");
        if (status == GattTask.Status.COMPLETED) {
            android.support.v7.app.AlertDialog.Builder firmwareUpdateBuilder = new android.support.v7.app.AlertDialog.Builder(owner.mainActivity, R.style.DialogCustomTheme);
            firmwareUpdateBuilder.setTitle(R.string.atencion);
            firmwareUpdateBuilder.setMessage(R.string.act_ok);
            firmwareUpdateBuilder.setCancelable(false);
            firmwareUpdateBuilder.setIcon(R.drawable.icono_120);
            firmwareUpdateBuilder.setNegativeButton(R.string.aceptar, new FirmwareDoneListener(this));
            Dialog dialog = firmwareUpdateBuilder.create();
            dialog.show();
        } else if (owner.attemptCount == 5) {
            owner.attemptCount = 0;
            // This dialog is built on getActivity(), which is null once the fragment is detached;
            // any exception while building or showing it is only printed.
            try {
                android.support.v7.app.AlertDialog.Builder errorConnectBuilder = new android.support.v7.app.AlertDialog.Builder(owner.getActivity(), R.style.DialogCustomTheme);
                errorConnectBuilder.setTitle(R.string.atencion);
                errorConnectBuilder.setMessage(R.string.imposible_conectar);
                errorConnectBuilder.setPositiveButton(R.string.reintentar, new RetryConnectListener(this));
                errorConnectBuilder.setNegativeButton(R.string.cancelar, new CancelConnectListener(this));
                Dialog dialog = errorConnectBuilder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            owner.startHexUpload();
        }
    }
}
