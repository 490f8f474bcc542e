/*
 * Click handler that passes the save action to EditProfileFragment.saveProfile and does nothing
 * else itself.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

class SaveProfileClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;
    SaveProfileClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        this.fragment.saveProfile();
    }
}
