package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Listener implementado para cancelar cuandro de diálogo
 * al no poder conectar el dispositivo
 */

class CancelConnectListener implements DialogInterface.OnClickListener {
    final ConnectionResultCallback owner;

    CancelConnectListener(ConnectionResultCallback view) {
        owner = view;
    }

    /**
     * It only closes the dialog. attemptCount was already reset to 0 before this dialog was shown.
     */
    @Override
    public void onClick(DialogInterface diAlog, int i) {
        diAlog.dismiss();
    }

}
