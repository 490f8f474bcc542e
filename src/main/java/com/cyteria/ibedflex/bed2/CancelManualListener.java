/*
 * Dialog button handler tied to a ManualAlertListener owner; its click affects only the dialog
 * passed in, not the owner or any screen state.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class CancelManualListener implements DialogInterface.OnClickListener {
    final ManualAlertListener owner;

    CancelManualListener(ManualAlertListener owner) {
        this.owner = owner;
    }

    /**
     * Cancel button of the manual-mode warning; it only dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
