/*
 * Click handler for the sport marker of the sleep summary. After the lock and selection checks it
 * flips the selected session's sport value, recolours the motion icon and text to match the new
 * state, and sends the session. The icon's tint, the text colour and the icon's selected flag
 * together show the state, so all three change in each branch.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Toggles the selected session's sport flag between "1" and "0", then sends the updated session.
 */
class SportToggleListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    SportToggleListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A locked screen ignores the click before any other check, so nothing is changed or sent.
        if (fragment.activity.navigationLocked) {
            return;
        }

        // No toggle without a selected session or with an empty list.
        if (fragment.activity.selectedSession == null || fragment.activity.sessionList.size() == 0) {
            return;
        }

        // Null or any value other than "1" counts as off, so the click sets "1".
        if (fragment.activity.selectedSession.getSport() != null && fragment.activity.selectedSession.getSport().equals("1")) {

            // Off uses colorPrimary2 with the icon unselected; on uses colorAccent2 with it
            // selected.
            ImageViewCompat.setImageTintList(fragment.motionIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
            fragment.motionText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2));
            fragment.motionIcon.setSelected(false);
            // Once "0" is stored here, the next click takes the else branch and stores "1" again.
            fragment.activity.selectedSession.setSport("0");

        } else {

            ImageViewCompat.setImageTintList(fragment.motionIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
            fragment.motionText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2));
            fragment.motionIcon.setSelected(true);
            fragment.activity.selectedSession.setSport("1");

        }

        // The update is sent on every click that passes the checks, in either direction.
        fragment.sendUpdateSession();
    }
}
