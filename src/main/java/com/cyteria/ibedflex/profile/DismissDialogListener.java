/*
 * Dialog button handler that closes the dialog with dismiss(), which, unlike cancel(), does not
 * run the dialog's cancel listener.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SideSelectionFragment fragment;

    DismissDialogListener(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
