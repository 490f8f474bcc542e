package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

class ConfirmManualListener implements DialogInterface.OnClickListener {
    final ManualAlertListener owner;

    ConfirmManualListener(ManualAlertListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Accepting the warning sets editingProfile and cancelToProfileList to "NO", then opens the manual
        // profile screen.
        dialog.cancel();
        owner.owner.activity.editingProfile = "NO";
        owner.owner.activity.cancelToProfileList = "NO";
        owner.owner.activity.openFragment(ManualProfileFragment.class.getName(), "ManualFragment", true, R.id.seleccion_simulacion);
    }
}
