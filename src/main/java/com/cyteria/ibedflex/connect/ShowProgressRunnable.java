/*
 * Shows MainActivity2's progress with the regulating message on the UI thread unless it is already
 * visible. It also disables notifSwitch until HideProgressRunnable enables it again.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

class ShowProgressRunnable implements Runnable {
        final SettingsFragment2 fragment;

        ShowProgressRunnable(SettingsFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override public void run() {
            MainActivity2 activity =
                    fragment.activity;
            // The visibility check keeps an already visible progress from being shown again with
            // this message.
            if (activity != null && !activity.isProgressVisible()) {
                fragment.activity.setProgressVisible(true,
                        fragment.getString(R.string.regulando_a_3));
            }
            fragment.notifSwitch.setEnabled(false);
        }
    }
