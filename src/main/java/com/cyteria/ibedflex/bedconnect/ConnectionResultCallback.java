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
        // Navigation, drawer and progress views are unlocked and cleared for every outcome, before
        // branching on the status.
        owner.mainActivity.navigationLocked = false;
        owner.progressLayout.setVisibility(View.GONE);
        owner.mainActivity.setDrawerLocked(false);
        owner.uploadingText.setText("");
        owner.percentageText.setText("");
        // On success, the accept button records the installed version and schedules a new scan.
        if (status == GattTask.Status.COMPLETED) {
            android.support.v7.app.n.a_2 firmwareUpdateBuilder = new android.support.v7.app.n.a_2(owner.mainActivity, R.style.DialogCustomTheme);
            firmwareUpdateBuilder.c(R.string.atencion);
            firmwareUpdateBuilder.b(R.string.act_ok);
            firmwareUpdateBuilder.a(false);
            firmwareUpdateBuilder.a(R.drawable.icono_120);
            firmwareUpdateBuilder.a(R.string.aceptar, new FirmwareDoneListener(this));
            Dialog dialog = firmwareUpdateBuilder.a();
            dialog.show();
        } else if (owner.attemptCount == 5) {
            owner.attemptCount = 0;
            try {
                android.support.v7.app.n.a_2 errorConnectBuilder = new android.support.v7.app.n.a_2(owner.d(), R.style.DialogCustomTheme);
                errorConnectBuilder.c(R.string.atencion);
                errorConnectBuilder.b(R.string.imposible_conectar);
                errorConnectBuilder.b(R.string.reintentar, new RetryConnectListener(this));
                errorConnectBuilder.a(R.string.cancelar, new CancelConnectListener(this));
                Dialog dialog = errorConnectBuilder.a();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            owner.startHexUpload();
        }
    }
}
