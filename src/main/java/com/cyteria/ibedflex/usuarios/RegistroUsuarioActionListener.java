/*
 * Forwards a click on the attached view to submitRegistration on the registration activity and
 * adds no checks of its own.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class RegistroUsuarioActionListener implements View.OnClickListener {

    final RegistroUsuarioActivity activity;

    RegistroUsuarioActionListener(RegistroUsuarioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitRegistration();
    }
}
