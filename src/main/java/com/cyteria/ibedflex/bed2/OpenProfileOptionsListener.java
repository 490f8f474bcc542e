/*
 * Dialog button handler that cancels the dialog first, then opens ProfileSendFragment through the
 * ProfileFormFragment's activity under the tag "OpcionesPerfilFragment".
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

class OpenProfileOptionsListener implements DialogInterface.OnClickListener {

    final ProfileFormFragment fragment;

    OpenProfileOptionsListener(ProfileFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        fragment.activity.openFragment(ProfileSendFragment.class.getName(), "OpcionesPerfilFragment", true, R.id.result_perfil);
    }
}
