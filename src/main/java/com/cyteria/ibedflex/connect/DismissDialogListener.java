/*
 * Dismisses the retry dialog built by ConnectCompleteListener and starts nothing. Cancelling
 * therefore leaves retryCount at 0 and the bed state unread.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ConnectCompleteListener owner;

    DismissDialogListener(ConnectCompleteListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
