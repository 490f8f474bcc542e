/*
 * Closes the dialog it is attached to; cancel() also fires any cancel listener set on that dialog
 * before dismissing it.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

/**
 * Clase para cerrar el cuadro de diálogo
 */

class CancelDialogListener implements DialogInterface.OnClickListener{
    final BedSearchFragment owner;

    CancelDialogListener(BedSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
