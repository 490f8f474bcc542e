/*
 * Records "virtual" as the activity's profileMode and opens NewProfileFragment, replacing the
 * simulation selection container.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class VirtualModeListener implements View.OnClickListener{
    final SimulationSelectFragment owner;

    VirtualModeListener(SimulationSelectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.profileMode = "virtual";
        owner.activity.openFragment(NewProfileFragment.class.getName(), "NuevaConfiguracionFragment", true, R.id.seleccion_simulacion);
    }
}
