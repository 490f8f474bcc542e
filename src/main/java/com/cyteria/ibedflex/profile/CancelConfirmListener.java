/*
 * Dialog button listener that only dismisses the dialog; it serves as the cancel button of the
 * delete-profile confirmation built by DeleteClickListener.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener click;
    CancelConfirmListener(DeleteClickListener click) {
        this.click = click;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
