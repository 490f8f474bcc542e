/*
 * Handles the positive button of the password-reset code dialog. It hides the keyboard and reads
 * the typed code. An empty code puts the required-data message in the dialog. Any other code turns
 * on the loading overlay and asks the activity to validate it for the captured usuario.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class CodeDialogSubmitListener implements View.OnClickListener {

    final RestablecerCodeDialogShowListener parent;

    CodeDialogSubmitListener(RestablecerCodeDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {

        parent.activity.hideKeyboard();

        String verifCode = parent.text.getText().toString();

        if (verifCode.equals("")) {

            parent.activity.dialogErrorText.setText(parent.activity.getResources().getString(R.string.datos_obligatorios));
        }
        else {

            parent.activity.setLoading(true, null);
            parent.activity.validateCode(verifCode, parent.usuario);
        }
    }
}
