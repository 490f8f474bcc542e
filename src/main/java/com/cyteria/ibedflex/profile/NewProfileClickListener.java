/*
 * Click handler for the new-profile button of ProfileListFragment. If the activity has no bed MAC
 * address, it only shows an alert. Otherwise it opens MattressSideFragment when location
 * permission is already held. Without that permission it requests it on Android 6.0 and later, and
 * does nothing on older versions.
 */
package com.cyteria.ibedflex.profile;

import android.os.Build;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.bed2.MattressSideFragment;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.util.AppUtils;

class NewProfileClickListener implements View.OnClickListener {
    final ProfileListFragment fragment;
    NewProfileClickListener(ProfileListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        if (fragment.activity.macAddress == null) {
            AppUtils.showAlert(R.string.atencion, R.string.seleccione_cama_antes, fragment.getActivity());
        } else {

            PermissionHelper helper = new PermissionHelper(fragment.getContext());
            if (helper.hasLocationPermission()) {
                fragment.activity.replaceFragment(MattressSideFragment.class.getName(),
                        "LadoCamaFragment", true,
                        R.id.listado_perfiles);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helper.requestLocationPermission();
            }
        }
    }
}
