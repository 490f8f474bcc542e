package com.cyteria.ibedflex.bed2;

import android.view.View;

/**
 * A click saves the profile held by ProfileFormFragment.
 */
class ConnectionStopListener implements View.OnClickListener {


    final ProfileFormFragment fragment;

    ConnectionStopListener(ProfileFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.saveProfile();
    }
}
