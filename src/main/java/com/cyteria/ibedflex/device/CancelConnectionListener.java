/*
 * Dialog button handler that switches the activity's NA flag off through setNaFlag(false) and then
 * cancels the dialog.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class CancelConnectionListener implements DialogInterface.OnClickListener {

    final SleepSummaryFragment fragment;

    CancelConnectionListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.setNaFlag(false);
        dialog.cancel();
    }
}
