/*
 * Accept button of the version information dialog; it only dismisses it, as the disconnect runs
 * right after the dialog is shown.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissResultListener implements DialogInterface.OnClickListener
{
    final ConnectStatusCallback owner;

    DismissResultListener(ConnectStatusCallback owner)
    {
        this.owner=owner;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
