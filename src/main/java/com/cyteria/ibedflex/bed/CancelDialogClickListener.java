/*
 * Dialog button handler that saves the host's current MAC address as the active bed, closes the
 * dialog and sends the host back to navigation item 0.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

import com.cyteria.ibedflex.util.AppUtils;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final NewBedDetailsFragment fragment;

    CancelDialogClickListener(NewBedDetailsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is skipped when getContext() is null, but navigation still happens.
        if (fragment.getContext() != null)
            AppUtils.savePreference("activ_bed", fragment.host.macAddress, fragment.getContext());
        dialog.cancel();
        fragment.host.selectNavItem(0);
    }
}
