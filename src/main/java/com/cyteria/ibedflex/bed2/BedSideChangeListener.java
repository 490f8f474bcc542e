/*
 * Records the side chosen in the radio group on the MattressSideFragment and its activity, and
 * swaps the bed image; the sideSelected flag it sets gates BedSideNextListener.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class BedSideChangeListener implements RadioGroup.OnCheckedChangeListener {

    final MattressSideFragment fragment;

    BedSideChangeListener(MattressSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The side follows the checked button's position among sideGroup's children; a cleared
        // group or a third child matches no case and changes nothing.
        View radioButton = fragment.sideGroup.findViewById(checkedId);
        int index = fragment.sideGroup.indexOfChild(radioButton);

        switch (index) {
            case 0:
                fragment.sideSelected = true;
                fragment.activity.selectedSide = "izquierdo";
                fragment.bedImage.setImageResource(R.drawable.lecho_select_left);
                break;
            case 1:
                fragment.sideSelected = true;
                fragment.activity.selectedSide = "derecho";
                fragment.bedImage.setImageResource(R.drawable.lecho_select_right);
                break;
        }
    }
}
