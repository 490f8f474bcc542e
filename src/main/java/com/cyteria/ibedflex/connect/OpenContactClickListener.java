/*
 * Click handler on SettingsFragment that opens ContactFragment in the personal_settings container
 * under the tag "ContactaFragment", passing true to openFragment.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class OpenContactClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    OpenContactClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.openFragment(ContactFragment.class.getName(), "ContactaFragment", true, R.id.personal_settings);
    }
}
