package com.cyteria.ibedflex.bed;

import android.view.View;

/**
 * Its click saves the bed through EditBedFragment.saveBed.
 */
class ScanButtonListener implements View.OnClickListener {

    final EditBedFragment fragment;

    ScanButtonListener(EditBedFragment editbedfragment) {
        fragment = editbedfragment;
    }

    public void onClick(View view) {
        fragment.saveBed();
    }
}
