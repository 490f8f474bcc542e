/*
 * Dialog buttons exist only after the dialog is shown, so the positive one is wired here.
 * ConfirmClickListener replaces the default auto-dismiss, acts on the image view's mode tag and
 * then cancels the dialog itself.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;
import android.widget.ImageView;

class DialogShowListener implements DialogInterface.OnShowListener {
    final BedSessionManager owner;
    final ImageView imageView;

    DialogShowListener(BedSessionManager owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this));
    }
}
