/*
 * Text watcher for the password-reset activity's user field: only onTextChanged acts, blanking the
 * activity's errorText, while the before and after callbacks do nothing.
 */
package com.cyteria.ibedflex.usuarios;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the password-reset screen's error line whenever the user field is edited.
 */
class UsuarioTextWatcher implements TextWatcher {

    private final RestablecerPassActivity activity;

    UsuarioTextWatcher(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The null check lets edits arrive before errorText has been assigned.
        if (activity.errorText != null) {
            activity.errorText.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
