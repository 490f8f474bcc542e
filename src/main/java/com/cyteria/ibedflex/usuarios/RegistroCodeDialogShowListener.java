/*
 * Wires the registration code dialog's positive button once the dialog is visible, because
 * getButton returns a button only after show. ValidateCodeClickListener receives this object as
 * parent and reads its three fields.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class RegistroCodeDialogShowListener implements DialogInterface.OnShowListener {

    final RegistroUsuarioActivity activity;
    final EditText text;
    final String usuario;

    RegistroCodeDialogShowListener(RegistroUsuarioActivity activity, EditText text, String usuario) {
        this.activity = activity;
        this.text = text;
        this.usuario = usuario;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new ValidateCodeClickListener(this));
    }
}
