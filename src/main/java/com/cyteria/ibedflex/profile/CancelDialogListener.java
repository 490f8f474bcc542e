/*
 * Dialog button handler that cancels the dialog whose button was pressed.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{

    final SideSelectionFragment fragment;

    CancelDialogListener(SideSelectionFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel(), unlike dismiss(), also runs any cancel listener set on the dialog before
        // closing it.
        dialog.cancel();
    }
}
