/*
 * Save button handler of ManualInfoFragment; it only calls openManualFragment, which opens
 * ManualProfileFragment.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final ManualInfoFragment fragment;
    SaveClickListener(ManualInfoFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        this.fragment.openManualFragment();
    }
}
