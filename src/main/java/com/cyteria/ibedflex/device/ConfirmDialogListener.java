/*
 * Dialog button handler that has the owning fragment sync its sleep data first and only then
 * closes the dialog.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final SleepSummaryFragment fragment;

    ConfirmDialogListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.syncSleepData();
        dialog.dismiss();
    }
}
