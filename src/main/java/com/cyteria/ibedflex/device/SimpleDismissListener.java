package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class SimpleDismissListener implements DialogInterface.OnClickListener {
    final SleepSummaryFragment fragment;

    SimpleDismissListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only closes the dialog, with no other effect.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
