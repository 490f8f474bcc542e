/*
 * Dismisses the failure dialog built by ConnectCallback and does nothing else; holder is stored
 * but not read.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback holder;

    CancelClickListener(ConnectCallback holder) {
        this.holder = holder;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
