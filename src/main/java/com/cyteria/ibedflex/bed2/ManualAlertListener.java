package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ManualAlertListener implements View.OnClickListener{
    final SimulationSelectFragment owner;

    ManualAlertListener(SimulationSelectFragment owner) {
        this.owner = owner;
    }

    /**
     * Asks for confirmation before manual mode. Only the accept button opens the manual screen;
     * cancel just closes the dialog.
     */
    @Override
    public void onClick(View view) {
        android.support.v7.app.n.a_2 builder = new android.support.v7.app.n.a_2(owner.activity, R.style.DialogCustomTheme);
        builder.c(R.string.aviso);
        builder.b(R.string.alert_manual);
        builder.a(R.drawable.icono_120);
        builder.b(R.string.aceptar, new ConfirmManualListener(this));
        builder.a(R.string.cancelar, new CancelDialogListener3(this));
        builder.a().show();
    }
}
