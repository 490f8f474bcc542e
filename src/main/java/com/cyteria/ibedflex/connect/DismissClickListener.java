/*
 * Dialog button handler for BluetoothConnectFragment whose click, for any button index, just
 * dismisses the dialog that raised it.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class DismissClickListener
    implements DialogInterface.OnClickListener
{
    final BluetoothConnectFragment owner;
 
    DismissClickListener(BluetoothConnectFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
