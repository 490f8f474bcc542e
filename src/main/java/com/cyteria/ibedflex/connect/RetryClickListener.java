/*
 * Retry button of ConnectCallback's failure dialog; it calls readDeviceInfo again with retryCount
 * already reset to 0.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback holder;

    RetryClickListener(ConnectCallback holder) {
        this.holder = holder;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        holder.fragment.readDeviceInfo();
    }
}
