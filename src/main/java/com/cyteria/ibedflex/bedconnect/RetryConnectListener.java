package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Implementación de un listener para el cuadro de diálogo cuando
 * no se puede conectar
 */
class RetryConnectListener implements DialogInterface.OnClickListener {
    final ConnectionResultCallback owner;

    RetryConnectListener(ConnectionResultCallback view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // It retries only when owner.getActivity() is non-null. The dialog is dismissed either way.
        if (owner.owner.getActivity() != null) {
            owner.owner.mainActivity.deviceConnector.reset();
            owner.owner.startHexUpload();
        }
    }
}
