/*
 * Dialog button handler that cancels the clicked dialog, then asks the settings fragment to save
 * its version record, in that order.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelConnectListener implements DialogInterface.OnClickListener
{
    final SettingsFragment2 fragment;

    CancelConnectListener(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        //close dialog
        dialog.cancel();

        fragment.saveVersionRecord();

    }
}
