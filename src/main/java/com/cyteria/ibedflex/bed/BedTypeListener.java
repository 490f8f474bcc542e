/*
 * Turns the checked child of EditBedFragment's modeGroup into a type code in selectedValue and a
 * matching picture in bedImage. Children 1 to 3 map to "2", "3" and "4". Child 0 depends on the
 * activity's alternateImatt, as traced below.
 */
package com.cyteria.ibedflex.bed;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class BedTypeListener implements RadioGroup.OnCheckedChangeListener {

    final EditBedFragment fragment;

    BedTypeListener(EditBedFragment editbedfragment) {
        fragment = editbedfragment;
    }

    public void onCheckedChanged(RadioGroup radiogroup, int i) {
        View view = fragment
                .modeGroup.findViewById(i); 
        switch (fragment.modeGroup.indexOfChild(view)) {
        // Default also covers -1 from a missing view, which leaves selectedValue and the picture
        // unchanged.
        default:
            return;

        case 0:
            // getBedType() must not be null because equals is called on it. A type of "5" keeps
            // "5" with the single-bed picture; any other type gives "1" with the both-sides
            // picture.
            if (fragment.activity.alternateImatt.getBedType().equals("5")) {
                fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.cama_simple_selec));
                fragment.selectedValue = "5";
                return;
            } else {
                fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.ambos_select));
                fragment.selectedValue = "1";
                return;
            }

        case 1:
            fragment.selectedValue = "2";
            fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.lecho_select_left));
            return;

        case 2:
            fragment.selectedValue = "3";
            fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.lecho_select_right));
            return;

        case 3:
            fragment.selectedValue = "4";
            break;
        }
        // Only child 3 breaks out of the switch to reach this line, so it shares the both-sides
        // picture used by a non-"5" child 0.
        fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.ambos_select));
    }
}
