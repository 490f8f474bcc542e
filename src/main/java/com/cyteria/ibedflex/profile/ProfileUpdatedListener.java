/*
 * Button handler for the profile-saved dialog: it cancels the dialog, then has the fragment's
 * activity select navigation item 1. The button index is ignored.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class ProfileUpdatedListener implements DialogInterface.OnClickListener {
    final EditProfileFragment fragment;
    ProfileUpdatedListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Cancels the dialog, then switches the activity to section 1.
        dialogInterface.cancel();
        this.fragment.activity.selectNavItem(1);
    }
}
