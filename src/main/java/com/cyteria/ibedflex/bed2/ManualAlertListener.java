/*
 * Opens a themed warning dialog before the manual profile screen is shown. The positive button
 * goes to ConfirmManualListener and the negative button to CancelManualListener.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ManualAlertListener implements View.OnClickListener{
    final SimulationSelectFragment owner;

    ManualAlertListener(SimulationSelectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.aviso);
        builder.setMessage(R.string.alert_manual);
        builder.setIcon(R.drawable.icono_120);
        // Both button listeners receive this instance and reach the activity through its owner
        // field.
        builder.setPositiveButton(R.string.aceptar, new ConfirmManualListener(this));
        builder.setNegativeButton(R.string.cancelar, new CancelManualListener(this));
        builder.create().show();
    }
}
