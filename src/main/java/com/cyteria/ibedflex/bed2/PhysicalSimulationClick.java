/*
 * Click handler that shows information about physical simulation for a SimulationSelectFragment.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class PhysicalSimulationClick implements android.view.View.OnClickListener
{

    final SimulationSelectFragment owner;

    PhysicalSimulationClick(SimulationSelectFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Passes the shared information title and the physical-mode message to the owning
        // activity.
        AppUtils.showInfo(R.string.informacion, R.string.info_fisica, owner.getActivity());
    }
}
