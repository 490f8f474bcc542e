/*
 * Forwards a tap on the send button to requestPasswordReset, which checks the input and starts the
 * request.
 */
package com.cyteria.ibedflex.usuarios;

import android.view.View;

class SendButtonClickListener implements View.OnClickListener {

    final RestablecerPassActivity activity;

    SendButtonClickListener(RestablecerPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestPasswordReset();
    }
}
