package com.cyteria.ibedflex.bed;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Clicks are ignored until a side is chosen. After that, each click opens NewBedDetailsFragment.
 */
class NextButtonListener implements View.OnClickListener {

    final BedSideFragment fragment;

    NextButtonListener(BedSideFragment bedsidefragment) {
        fragment = bedsidefragment;
    }

    public void onClick(View view) {
        if (!fragment.sideSelected) {
            return;
        } else {
            fragment.activity.openFragment(com.cyteria.ibedflex.bed.NewBedDetailsFragment.class.getName(), "NuevaCamaFragment", true, R.id.seleccion_lecho);
            return;
        }
    }
}
