/*
 * Mirror of FeSwitchCheckListener: turning manualSwitch on turns feSwitch off, so the two switches
 * are never both on after a change; turning it off changes nothing else.
 */
package com.cyteria.ibedflex.profile;

import android.widget.CompoundButton;

class ManualSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final EditProfileFragment fragment;
    ManualSwitchCheckListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (fragment.manualSwitch.isChecked()) fragment.feSwitch.setChecked(false);
    }
}
