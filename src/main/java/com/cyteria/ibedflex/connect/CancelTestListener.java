/*
 * Button handler for the test dialog: it cancels the dialog, then has the settings fragment save
 * its version record.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelTestListener implements DialogInterface.OnClickListener
{
    final SettingsFragment2 fragment;

    CancelTestListener(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();

        fragment.saveVersionRecord();
    }
}
