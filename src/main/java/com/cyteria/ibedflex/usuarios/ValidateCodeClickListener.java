/*
 * Handles the positive button of the registration code dialog. An empty code puts the
 * required-data message in the activity's errorMessage view. Any other code goes to
 * sendVerificationCode together with the usuario captured when the dialog was built.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ValidateCodeClickListener implements View.OnClickListener {

    final RegistroCodeDialogShowListener parent;

    ValidateCodeClickListener(RegistroCodeDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {

        String verifCode = parent.text.getText().toString();

        if (verifCode.equals("")) {

            parent.activity.errorMessage.setText(parent.activity.getResources().getString(R.string.datos_obligatorios));
        }else {
            // The dialog stays open until the code is accepted, so a wrong code can be retyped.
            parent.activity.sendVerificationCode(verifCode, parent.usuario);
        }
    }
}
