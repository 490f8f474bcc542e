/*
 * Accept button of the high-firmware warning dialog; it only dismisses it, since the device was
 * disconnected before the dialog opened.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissInfoListener implements DialogInterface.OnClickListener
{
    final ConnectStatusCallback owner;

    DismissInfoListener(ConnectStatusCallback owner)
    {
        this.owner=owner;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
