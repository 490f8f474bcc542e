/*
 * Dialog button handler that uses the ContactFragment it holds only to reach the activity's
 * selectNavItem. The button index is ignored, so every attached button behaves the same.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ContactSentDialogListener implements DialogInterface.OnClickListener {
    ContactSentDialogListener(ContactFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Moves to navigation item 5 before closing the dialog.
        this.owner.activity.selectNavItem(5);
        dialog.cancel();
    }

    final ContactFragment owner;
}
