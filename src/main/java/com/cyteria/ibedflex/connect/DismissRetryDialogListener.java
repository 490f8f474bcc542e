/*
 * Only dismisses its dialog. ResetConnectorDialogListener shares the same RetryConnectListener
 * owner, but unlike it, this one neither rebuilds the connector nor scans again.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissRetryDialogListener implements DialogInterface.OnClickListener {
    final RetryConnectListener owner;

    DismissRetryDialogListener(RetryConnectListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
