/*
 * Dialog button handler that saves the host's current MAC address as the active bed, closes the
 * dialog and opens MattressSideFragment in the container.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.bed2.MattressSideFragment;
import com.cyteria.ibedflex.util.AppUtils;

class ConfigureDialogClickListener implements DialogInterface.OnClickListener {
    final NewBedDetailsFragment fragment;

    ConfigureDialogClickListener(NewBedDetailsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getContext() != null)
            AppUtils.savePreference("activ_bed", fragment.host.macAddress, fragment.getContext());
        dialog.cancel();
        // The back stack is emptied before the side-selection screen opens, so the earlier
        // fragments are dropped rather than left beneath it.
        fragment.host.clearBackStack();
        fragment.host.openFragment(MattressSideFragment.class.getName(),
                "LadoCamaFragment", false, R.id.container);
    }
}
