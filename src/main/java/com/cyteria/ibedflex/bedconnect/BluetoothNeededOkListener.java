/*
 * Dialog button handler whose only action is to cancel its dialog. The CheckStatusFragment passed
 * in is kept in owner but never read, so any follow-up has to come from a cancel listener on the
 * dialog.
 */
package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;

/**
 * Implementación del listener para el cuadro de dialogo cuando
 * el usuario da cancelar
 */

class BluetoothNeededOkListener implements DialogInterface.OnClickListener {
    final CheckStatusFragment owner;

    BluetoothNeededOkListener(CheckStatusFragment view) {
        owner = view;
    }

    /**
     * This cancels rather than dismisses, so a cancel listener on the dialog also runs.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
