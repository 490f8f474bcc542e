/*
 * Dialog button handler that only closes its dialog and changes nothing in the owning fragment.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
    final SleepSummaryFragment fragment;

    DismissOnlyListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
