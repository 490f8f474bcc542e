/*
 * Click handler bound to one ProfileFormFragment. The clicked view is ignored, so every view that
 * shares this listener triggers the same save.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

/**
 * A click saves the profile held by ProfileFormFragment.
 */
class SaveProfileClickListener implements View.OnClickListener {


    final ProfileFormFragment fragment;

    SaveProfileClickListener(ProfileFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.saveProfile();
    }
}
