/*
 * Closes the dialog, pauses 200 ms on the calling thread, then applies the valve list held by the
 * RetryOnStateListener that built this handler.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    ConfirmClickListener(RetryOnStateListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        try {
            Thread.sleep(200L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.owner.owner.applyValveStates(this.owner.list);
    }

    final RetryOnStateListener owner;
}
