/*
 * Dialog button handler created with a ProfileSendFragment; a click cancels its dialog, which also
 * runs any cancel listener set on that dialog.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

class CancelActionListener implements DialogInterface.OnClickListener {

    final ProfileSendFragment owner;

    CancelActionListener( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.cancel();
    }

}
