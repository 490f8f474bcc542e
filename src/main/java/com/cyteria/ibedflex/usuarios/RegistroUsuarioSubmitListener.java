/*
 * Forwards a click on the attached view to openPrivacyPolicy on the registration activity and adds
 * no logic of its own.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class RegistroUsuarioSubmitListener implements View.OnClickListener {

    final RegistroUsuarioActivity activity;

    RegistroUsuarioSubmitListener(RegistroUsuarioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPrivacyPolicy();
    }
}
