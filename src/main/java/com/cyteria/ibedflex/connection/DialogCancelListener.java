/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener set on it.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;

    DialogCancelListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

}
