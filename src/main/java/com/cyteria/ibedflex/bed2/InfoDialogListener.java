/*
 * Dialog button handler holding a ProfileSendFragment reference; a click dismisses the dialog
 * without triggering a cancel callback.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class InfoDialogListener implements DialogInterface.OnClickListener {

    final ProfileSendFragment owner;

    InfoDialogListener( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }
}
