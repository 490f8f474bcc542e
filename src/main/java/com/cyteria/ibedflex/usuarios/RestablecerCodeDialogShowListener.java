/*
 * Attaches CodeDialogSubmitListener to the code dialog's positive button after the dialog shows. A
 * listener set directly on the Button replaces the default handling that would close the dialog.
 * The code EditText and the usuario travel with this object to that listener.
 */
package com.cyteria.ibedflex.usuarios;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class RestablecerCodeDialogShowListener implements DialogInterface.OnShowListener {

    final RestablecerPassActivity activity;
    final EditText text;
    final String usuario;

    RestablecerCodeDialogShowListener(RestablecerPassActivity activity, EditText text, String usuario) {
        this.activity = activity;
        this.text = text;
        this.usuario = usuario;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = activity.codeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new CodeDialogSubmitListener(this));
    }
}
