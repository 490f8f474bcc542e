/*
 * Maps the checked radio button to a side by its position in the group. Child 0 stores "F2" and
 * the left picture, child 1 stores "F3" and the right picture, and any other index changes
 * nothing.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class BedSideListener implements RadioGroup.OnCheckedChangeListener {

    final BedSideFragment fragment;

    BedSideListener(BedSideFragment bedsidefragment) {
        fragment = bedsidefragment;
    }

    public void onCheckedChanged(RadioGroup radiogroup, int i) {
        // The checked id is turned into a view and then an index, so the order of children in the
        // layout decides the side, not the ids. A cleared selection (-1) finds no view and ends in
        // default.
        View view = fragment
                .radioGroup.findViewById(i); 
        switch (fragment.radioGroup.indexOfChild(view)) {
        default:
            return;

        case 0: 
            fragment.sideSelected = true;
            fragment.activity.bedMode = "F2";
            fragment.bedImage.setImageResource(R.drawable.lecho_select_left);
            return;

        case 1: 
            fragment.sideSelected = true;
            fragment.activity.bedMode = "F3";
            fragment.bedImage.setImageResource(R.drawable.lecho_select_right);
            break;
        }
    }
}
