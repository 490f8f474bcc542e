/*
 * Button handler kept with a SleepSummaryFragment it never reads. Whatever which is, the click
 * ends in cancel() on the dialog it belongs to.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the clicked dialog as a cancel.
 */
class CancelSyncListener implements DialogInterface.OnClickListener {
    final SleepSummaryFragment fragment;

    CancelSyncListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling, unlike dismissing, also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
