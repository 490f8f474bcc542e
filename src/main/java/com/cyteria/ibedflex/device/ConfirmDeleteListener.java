/*
 * Positive-button handler of the delete confirmation dialog: asks the report fragment to delete
 * the session at the row position this dialog's creator captured.
 */
package com.cyteria.ibedflex.device;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteSessionClickListener dialog;

    ConfirmDeleteListener(DeleteSessionClickListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.adapter.fragment.deleteSession(this.dialog.position);
    }
}
