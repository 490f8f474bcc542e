/*
 * Makes a tap on the attached view act like the system back action by calling onBackPressed on the
 * privacy-policy activity.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class PoliticaPrivacidadBackListener implements View.OnClickListener {

    final PoliticaPrivacidadActivity activity;

    PoliticaPrivacidadBackListener(PoliticaPrivacidadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
