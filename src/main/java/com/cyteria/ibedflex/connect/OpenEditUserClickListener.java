/*
 * Click handler that first shows the back arrow, then opens EditUserFragment tagged
 * "MisDatosFragment" in personal_settings, so the password screen can be left with back.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class OpenEditUserClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    OpenEditUserClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.setBackArrowVisible(true);
        this.fragment.activity.openFragment(EditUserFragment.class.getName(), "MisDatosFragment", true, R.id.personal_settings);
    }
}
