/*
 * Maps the position of the checked radio button in sideGroup to a side: 0 is left, 1 is right, 2
 * is both. It stores the side string on the activity, marks a side as chosen and swaps the bed
 * picture.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class SideCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final SideSelectionFragment fragment;

    SideCheckedChangeListener(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButton = fragment.sideGroup.findViewById(checkedId);
        // The position comes from the child index, not the view id, so the buttons must stay in
        // this order. An index outside 0 to 2 matches no case and leaves everything unchanged.
        int idx = fragment.sideGroup.indexOfChild(radioButton);
        switch (idx) {
            case 0:
                // Every valid choice sets sideSelected, which SendClickListener requires before
                // doing anything.
                fragment.sideSelected = true;
                fragment.activity.selectedSide = "izquierdo";
                fragment.bedImage.setImageResource(R.drawable.lecho_select_left);
                break;
            case 1:
                fragment.sideSelected = true;
                fragment.activity.selectedSide = "derecho";
                fragment.bedImage.setImageResource(R.drawable.lecho_select_right);
                break;
            case 2:
                fragment.sideSelected = true;
                fragment.activity.selectedSide = "ambos";
                fragment.bedImage.setImageResource(R.drawable.ambos_select);
                // Single beds only have one side
                if (fragment.activity.selectedImatt.getBedType().equals("5")) {
                    fragment.activity.selectedSide = "izquierdo";
                    fragment.bedImage.setImageResource(R.drawable.cama_simple_selec);
                }

                break;
        }

    }
}
