/*
 * Dialog button handler that dismisses the dialog and does nothing else.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final TubeSaveCallback callback;

    CancelDialogListener(TubeSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
