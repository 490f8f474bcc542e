/*
 * Click handler that opens SideSelectionFragment under the tag "SeleccionLadoFragment" in the
 * profile detail container, so the user can choose which bed side receives the profile.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class SideSelectionClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    SideSelectionClickListener(ProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.openFragment(SideSelectionFragment.class.getName(),
                "SeleccionLadoFragment", true, R.id.detalle_perfil);
    }
}
