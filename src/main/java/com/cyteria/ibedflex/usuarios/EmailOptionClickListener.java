/*
 * Routes a tap on the email option to selectRecoveryMethod(true), which highlights email and sets
 * metodo to "mail".
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class EmailOptionClickListener implements View.OnClickListener {

    final RestablecerPassActivity activity;

    EmailOptionClickListener(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectRecoveryMethod(true);
    }
}
