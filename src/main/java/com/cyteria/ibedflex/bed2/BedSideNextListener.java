/*
 * Handles the next click on the side screen: without a chosen side it shows the required-data
 * message and stays, and with one it opens SimulationSelectFragment through the fragment's
 * activity.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class BedSideNextListener implements View.OnClickListener {

    final MattressSideFragment fragment;
    BedSideNextListener(MattressSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        if (!fragment.sideSelected) {
            AppUtils.showMessage(R.string.atencion, R.string.datos_obligatorios, fragment.getActivity());
        } else {
            try {

                fragment.activity.openFragment(SimulationSelectFragment.class.getName(), "SeleccionSimulacionFragment",
                        true, R.id.lado_cama);

            } catch (Exception ex) {
                // Any failure while opening is only printed, which leaves the user on this screen.
                ex.printStackTrace();
            }
        }
    }
}
