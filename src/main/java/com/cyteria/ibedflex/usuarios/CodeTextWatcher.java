/*
 * Text watcher shared by two activities. Each constructor sets one activity field and leaves the
 * other null, and onTextChanged picks the error view from whichever is set. Only the text-changed
 * callback acts; the other two are empty.
 */
package com.cyteria.ibedflex.usuarios;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the code dialog's error line whenever the verification code is edited, in the
 * registration (errorMessage) or the password-reset (dialogErrorText) dialog.
 */
class CodeTextWatcher implements TextWatcher {

    private RegistroUsuarioActivity registro;
    private RestablecerPassActivity restablecer;

    CodeTextWatcher(RegistroUsuarioActivity activity) {
        registro = activity;
    }

    CodeTextWatcher(RestablecerPassActivity activity) {
        restablecer = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The error view is looked up at each change: the activity assigns it after adding this.
        TextView error = registro != null ? registro.errorMessage : restablecer.dialogErrorText;
        if (error != null) {
            error.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
