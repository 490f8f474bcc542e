/*
 * Dialog button handler tied to a LogoutClickListener. It only cancels the dialog and triggers
 * nothing else, unlike the button that calls logout().
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelOnlyListener implements DialogInterface.OnClickListener {
    final LogoutClickListener fragment;

    CancelOnlyListener(LogoutClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
