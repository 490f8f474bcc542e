package com.cyteria.ibedflex.connection;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DialogShowListener listener;

    ConfirmClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Integer mode = (Integer) this.listener.imageView.getTag();
        // A missing tag counts as 0. Left maps to stopLeftSession, right to stopRightSession and both
        // to stopBothSessions. Any other value only closes the dialog.
        if (mode == null || mode.intValue() == 0) {
            this.listener.owner.syncBedState();
        } else if (mode.intValue() == 1) {
            this.listener.owner.stopLeftSession();
        } else if (mode.intValue() == 2) {
            this.listener.owner.stopRightSession();
        } else if (mode.intValue() == 3) {
            this.listener.owner.stopBothSessions();
        }
        this.listener.owner.dialog.cancel();
    }
}
