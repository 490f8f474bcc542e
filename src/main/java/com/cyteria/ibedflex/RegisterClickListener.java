/*
 * Click handler bound to a LoginActivity; the keyboard is always hidden before the dialog is
 * shown, in that fixed order.
 */
package com.cyteria.ibedflex;

import android.view.View;

/**
 * Hides the keyboard, then shows the registration dialog.
 */
class RegisterClickListener implements View.OnClickListener {
    final LoginActivity activity;

    RegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.hideKeyboard();
        activity.showRegisterDialog();
    }
}
