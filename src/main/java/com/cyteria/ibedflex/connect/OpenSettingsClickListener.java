/*
 * Click handler on SettingsFragment that opens SettingsFragment2 in the personal_settings
 * container under the tag "AjustesFragment", passing true to openFragment.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class OpenSettingsClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    OpenSettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.openFragment(SettingsFragment2.class.getName(), "AjustesFragment", true, R.id.personal_settings);
    }
}
