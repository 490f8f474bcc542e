/*
 * Negative button of the imposible_conectar dialog that FirmwareVersionListener shows when
 * connectAttempts reaches 5. It only dismisses, without reconnecting.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class FirmwareErrorDismissListener implements DialogInterface.OnClickListener {
    final FirmwareVersionListener listener;

    FirmwareErrorDismissListener(FirmwareVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
