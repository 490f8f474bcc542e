/*
 * Click handler holding the EditBedFragment it was built with; every click calls saveBed on that
 * same fragment.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

/**
 * Its click saves the bed through EditBedFragment.saveBed.
 */
class SaveBedClickListener implements View.OnClickListener {

    final EditBedFragment fragment;

    SaveBedClickListener(EditBedFragment editbedfragment) {
        fragment = editbedfragment;
    }

    public void onClick(View view) {
        fragment.saveBed();
    }
}
