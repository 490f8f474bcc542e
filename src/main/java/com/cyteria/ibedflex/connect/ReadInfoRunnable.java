/*
 * Runnable that puts SettingsFragment2 into a loading state: it shows the progress indicator with
 * the cargando text and disables the notification switch.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;

class ReadInfoRunnable implements Runnable {
    final SettingsFragment2 fragment;

    ReadInfoRunnable(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the loading indicator unless it is already visible. The notification switch stays
     * disabled until HideProgressRunnable re-enables it.
     */
    @Override public void run() {
        if ((fragment.activity != null) && !fragment.activity.isProgressVisible()) {
            fragment.activity.setProgressVisible(true, fragment.getString(R.string.cargando));
        }
        // This runs even when activity is null, so the switch is disabled whether or not the
        // indicator could be shown.
        fragment.notifSwitch.setEnabled(false);
    }
}
