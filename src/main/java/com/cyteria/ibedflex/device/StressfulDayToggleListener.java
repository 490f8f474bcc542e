/*
 * Click handler for the stress marker of the sleep summary. It reads the selected session's
 * stressful-day value, flips it between "1" and "0", updates pressureIcon's tint, pressureText's
 * colour and the icon's selected state, and sends the session. The value is written on the
 * activity's selectedSession object itself, so every holder of that session sees the change.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Toggles the selected bed's stressful-day flag and the matching icon and text, then sends the
 * update.
 */
class StressfulDayToggleListener implements View.OnClickListener {
    final SleepSummaryFragment fragment;

    StressfulDayToggleListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // Ignored while navigation is locked.
        if (fragment.activity.navigationLocked) return;

        // Requires a selected bed and a non-empty bed list; otherwise nothing changes and nothing
        // is sent.
        if (fragment.activity.selectedSession != null && fragment.activity.sessionList.size() > 0) {
            // Only "1" counts as on. Null or any other value is treated as off and becomes "1".
            if (fragment.activity.selectedSession.getStressfulDay() != null && fragment.activity.selectedSession.getStressfulDay().equals("1")) {
                // Turning off: the icon and text go back to colorPrimary2 and the icon is
                // unselected before the value is written as "0".
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.pressureIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
                fragment.pressureText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2));
                fragment.pressureIcon.setSelected(false);
                fragment.activity.selectedSession.setStressfulDay("0");
            }
            else {
                // Turning on: colorAccent2 and a selected icon mark the flag as set.
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.pressureIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
                fragment.pressureText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2));
                fragment.pressureIcon.setSelected(true);
                fragment.activity.selectedSession.setStressfulDay("1");
            }

            // Sent after every toggle, so each tap produces one update request.
            fragment.sendUpdateSession();
        }
    }
}
