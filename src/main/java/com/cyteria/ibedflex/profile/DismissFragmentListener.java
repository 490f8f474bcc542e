/*
 * Dialog button handler that dismisses only the dialog whose button was pressed; the fragment it
 * holds is not touched.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class DismissFragmentListener implements DialogInterface.OnClickListener
{
    final SideSelectionFragment fragment;

    DismissFragmentListener(SideSelectionFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
