/*
 * Click handler that opens EditProfileFragment under the tag "ModificarPerfilFragment" in the
 * profile detail container, with the same back-stack flag as the other profile listeners.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ModifyProfileClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    ModifyProfileClickListener(ProfileFragment f) {
        fragment = f;

    }

    @Override
    public void onClick(View v) {
        fragment.activity.openFragment(EditProfileFragment.class.getName(),
                "ModificarPerfilFragment", true, R.id.detalle_perfil);
    }
}
