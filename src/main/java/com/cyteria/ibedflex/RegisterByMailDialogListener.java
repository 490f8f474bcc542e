/*
 * Dialog button handler that cancels the dialog and opens RegistroUsuarioActivity with the extra
 * "metodo" set to "mail", which passes e-mail as the registration method.
 */
package com.cyteria.ibedflex;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyteria.ibedflex.usuarios.RegistroUsuarioActivity;

class RegisterByMailDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    RegisterByMailDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(activity, RegistroUsuarioActivity.class);
        intent.putExtra("metodo", "mail");
        activity.startActivity(intent);
    }
}
