package com.cyteria.ibedflex;

import android.view.View;

/**
 * Hides the keyboard, then shows the registration dialog.
 */
class LoginButtonClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.hideKeyboard();
        activity.showRegisterDialog();
    }
}
