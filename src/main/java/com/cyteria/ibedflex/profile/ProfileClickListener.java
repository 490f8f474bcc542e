/*
 * Row click handler in the profile list: stores the clicked profile as the activity's
 * currentEntity and then opens ProfileFragment, tagged "DetallePerfilFragment". The order matters
 * because ProfileFragment reads currentEntity when it builds its view.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.Profile;

class ProfileClickListener implements View.OnClickListener {

    final ProfileListFragment.ProfileAdapter adapter;
    final Profile profile;
    ProfileClickListener(ProfileListFragment.ProfileAdapter adapter, Profile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }
    @Override
    public void onClick(View view) {
        MainActivity2 activity = this.adapter.getFragment().activity;
        activity.currentEntity = profile;

        activity.replaceFragment(ProfileFragment.class.getName(),
                "DetallePerfilFragment", true,
                R.id.listado_perfiles);
    }
}
