package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    CancelClickListener2(ContactFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Moves to navigation item 5 before closing the dialog.
        this.owner.activity.selectNavItem(5);
        dialog.cancel();
    }

    final ContactFragment owner;
}
