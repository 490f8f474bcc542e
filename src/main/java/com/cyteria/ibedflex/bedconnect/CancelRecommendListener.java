/*
 * Negative button of the firmware recommendation dialog shown by StateChangeCallback: it
 * disconnects the bed through the status fragment, then cancels the dialog.
 */
package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Implementa la accion de cancelar el actualizar firmware
 */
class CancelRecommendListener implements DialogInterface.OnClickListener {
    final StateChangeCallback owner;

    CancelRecommendListener(StateChangeCallback view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        owner.owner.disconnectDevice();
        dialog.cancel();
    }
}
