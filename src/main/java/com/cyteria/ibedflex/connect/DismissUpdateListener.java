/*
 * Cancel button of the firmware update failure dialog; it only dismisses it and, unlike the retry
 * button, starts no further upload.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissUpdateListener implements DialogInterface.OnClickListener
{
    final UpdateStateListener updateListener;

    DismissUpdateListener(UpdateStateListener updateStateListener)
    {
        this.updateListener=updateStateListener;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
