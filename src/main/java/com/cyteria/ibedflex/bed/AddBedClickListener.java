/*
 * Forwards a click on the add-bed button to its NewBedDetailsFragment, which does the saving
 * through saveImatt.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

class AddBedClickListener implements View.OnClickListener {
    final NewBedDetailsFragment fragment;

    AddBedClickListener(NewBedDetailsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.saveImatt();
    }
}
