/*
 * On a click, hides LoginActivity's keyboard and opens RestablecerPassActivity. The extra "metodo"
 * is always "telefono", so this path passes only the phone method.
 */
package com.cyteria.ibedflex;

import android.content.Intent;
import android.view.View;

import com.cyteria.ibedflex.usuarios.RestablecerPassActivity;

class RestorePasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    RestorePasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.hideKeyboard();
        Intent intent = new Intent(activity, RestablecerPassActivity.class);
        intent.putExtra("metodo", "telefono");
        activity.startActivity(intent);
    }
}
