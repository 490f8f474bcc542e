/*
 * Dialog button handler built from a RetryOnStateListener. A click dismisses the dialog, and the
 * button index is ignored.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ValveRetryCancelListener implements DialogInterface.OnClickListener {
    ValveRetryCancelListener(RetryOnStateListener listener) {
        this.owner = listener;
    }

    /**
     * Only closes the dialog; the owner listener is kept but never used.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final RetryOnStateListener owner;
}
