/*
 * Keeps the two switches of EditProfileFragment exclusive: turning feSwitch on turns manualSwitch
 * off, while turning feSwitch off leaves manualSwitch unchanged.
 */
package com.cyteria.ibedflex.profile;

import android.widget.CompoundButton;

class FeSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final EditProfileFragment fragment;
    FeSwitchCheckListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (fragment.feSwitch.isChecked()) fragment.manualSwitch.setChecked(false);
    }
}
