/*
 * Confirm button of the logout dialog held by LogoutClickListener. It cancels the dialog, hides
 * the screen's updateLayout, and then logs out through the activity.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;
import android.view.View;

class HideProgressDialogListener implements DialogInterface.OnClickListener {
    final LogoutClickListener fragment;

    HideProgressDialogListener(LogoutClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.fragment.screen.updateLayout.setVisibility(View.GONE);
        this.fragment.screen.activity.logout();
    }
}
