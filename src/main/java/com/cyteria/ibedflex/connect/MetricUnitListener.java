/*
 * Each time the switch changes, saves its checked state through AppUtils under the
 * "sistema_metrico" key, storing the flag as given and touching no other state.
 */
package com.cyteria.ibedflex.connect;

import android.widget.CompoundButton;

import com.cyteria.ibedflex.util.AppUtils;

//metrics unit selection listener
class MetricUnitListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsFragment2 fragment;

    MetricUnitListener(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // save selected unit system
        AppUtils.saveValue("sistema_metrico", isChecked, fragment.activity);
    }
}
