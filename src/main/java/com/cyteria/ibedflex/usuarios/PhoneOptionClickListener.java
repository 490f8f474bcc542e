/*
 * Routes a tap on the phone option to selectRecoveryMethod(false), which highlights phone and sets
 * metodo to "telefono".
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class PhoneOptionClickListener implements View.OnClickListener {

    final RestablecerPassActivity activity;

    PhoneOptionClickListener(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectRecoveryMethod(false);
    }
}
