/*
 * Accept-button handler for the notice shown by SendClickListener. It only dismisses the dialog
 * and starts nothing else.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class SendErrorDismissListener implements DialogInterface.OnClickListener
{
    final SendClickListener listener;

    SendErrorDismissListener(SendClickListener newListener)
    {
        listener = newListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
