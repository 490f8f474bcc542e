/*
 * Dialog button handler built with a SettingsFragment2. onClick ignores both the fragment and the
 * button index, so every button it is attached to behaves the same.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class BluetoothOffDialogListener implements DialogInterface.OnClickListener
{
    final SettingsFragment2 fragment;

    BluetoothOffDialogListener(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel() rather than dismiss(), so the dialog's cancel listener also fires if one is
        // set.
        dialog.cancel();
    }
}
