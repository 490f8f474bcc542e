/*
 * Hides the progress indicator when the activity exists and shows it, then re-enables the
 * fragment's notifSwitch, on behalf of a TubeSaveCallback.
 */
package com.cyteria.ibedflex.connect;

import com.cyteria.ibedflex.MainActivity2;

class EnableButtonRunnable implements Runnable {
    final TubeSaveCallback holder;

    EnableButtonRunnable(TubeSaveCallback holder) {
        this.holder = holder;
    }

    @Override public void run() {
        MainActivity2 activity =
                holder.fragment.activity;
        if (activity != null && activity.isProgressVisible()) {
            holder.fragment.activity.setProgressVisible(false, null);
        }
        holder.fragment.notifSwitch.setEnabled(true);
    }
}
