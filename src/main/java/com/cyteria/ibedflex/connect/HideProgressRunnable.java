/*
 * Undoes ShowProgressRunnable on the UI thread. It hides MainActivity2's progress if that is
 * showing, and it re-enables notifSwitch in either case.
 */
package com.cyteria.ibedflex.connect;

import com.cyteria.ibedflex.MainActivity2;

class HideProgressRunnable implements Runnable {
    final ConnectCallback holder;

    HideProgressRunnable(ConnectCallback holder) {
        this.holder = holder;
    }

    @Override public void run() {
        MainActivity2 activity =
                holder.fragment.activity;
        // A null activity skips only the progress step; notifSwitch is still enabled below.
        if (activity != null && activity.isProgressVisible()) {
            holder.fragment.activity.setProgressVisible(false, null);
        }
        holder.fragment.notifSwitch.setEnabled(true);
    }
}
