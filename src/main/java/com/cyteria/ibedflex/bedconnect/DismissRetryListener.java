/*
 * Retry button of the dialog that StateChangeCallback shows after repeated failed connects: it
 * closes the dialog and calls connectDevice again, with attemptCount already reset to 0.
 */
package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Mensaje imposible conectar, reintentar, mensaje
 */

class DismissRetryListener implements DialogInterface.OnClickListener {
    final StateChangeCallback owner;

    DismissRetryListener(StateChangeCallback view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.connectDevice();
    }

}
