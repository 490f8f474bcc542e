/*
 * Dialog button that dismisses the dialog and calls applyPressures again with the pendingList held
 * by its TubeSaveCallback.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final TubeSaveCallback holder;

    ReconnectClickListener(TubeSaveCallback holder) {
        this.holder = holder;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        holder.fragment.applyPressures(holder.pendingList);
    }
}
