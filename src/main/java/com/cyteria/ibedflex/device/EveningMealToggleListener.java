/*
 * Click handler that switches the evening-meal flag of the activity's selectedSession between "0"
 * and "1" and paints dietIcon and dietText to match. It keeps the same order as the other toggles:
 * lock and selection checks, repaint, write to selectedSession, then sendUpdateSession. The flag
 * is changed in place on the shared selectedSession, so other code holding that object sees the
 * new value at once.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Toggles the selected bed's evening-meal flag and the matching icon and text, then sends the
 * update.
 */
class EveningMealToggleListener implements View.OnClickListener {
    final SleepSummaryFragment fragment;

    EveningMealToggleListener(SleepSummaryFragment fragment) {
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
            if (fragment.activity.selectedSession.getEveningMeal() != null && fragment.activity.selectedSession.getEveningMeal().equals("1")) {
                // Turning off: colorPrimary2 for both tint and text, and the icon is deselected.
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.dietIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
                fragment.dietText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2));
                fragment.dietIcon.setSelected(false);
                fragment.activity.selectedSession.setEveningMeal("0");
            }
            else {
                // Turning on: colorAccent2 and a selected icon. A null flag also ends here, so the
                // first tap on a session with no value stores "1".
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.dietIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
                fragment.dietText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2));
                fragment.dietIcon.setSelected(true);
                fragment.activity.selectedSession.setEveningMeal("1");
            }

            // Sent after every toggle, so each tap produces one update request.
            fragment.sendUpdateSession();
        }
    }
}
