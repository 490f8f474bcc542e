/*
 * Cancel button of the repeated connection failure dialog; it only dismisses the dialog, leaving
 * the retry counter as already reset.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissFailListener implements DialogInterface.OnClickListener
{
    final ConnectStatusCallback owner;

    DismissFailListener(ConnectStatusCallback owner)
    {
        this.owner=owner;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
