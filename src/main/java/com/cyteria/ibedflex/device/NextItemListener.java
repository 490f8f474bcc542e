/*
 * Click handler that steps selectedIndex forward through the activity's sessionList, recolors both
 * arrow views, and makes the fragment download movements for the newly selected session. Taps are
 * ignored while navigation is locked, when the list is null or empty, or when the last index is
 * already selected.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Moves to the next session in sessionList and downloads its movements.
 */
class NextItemListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    NextItemListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.activity.navigationLocked) {
            return;
        }

        if (fragment.activity.sessionList != null && fragment.activity.sessionList.size() > 0 && !fragment.activity.navigationLocked) {
            // With 3 sessions and index 1, a tap moves to index 2, the last one, so further taps
            // stop here.
            if (fragment.selectedIndex < fragment.activity.sessionList.size() - 1) {
                fragment.selectedIndex++;

                if (fragment.selectedIndex == fragment.activity.sessionList.size() - 1) {
                    // At the last index arrowLeft takes colorPrimary2 and elsewhere colorAccent2;
                    // arrowRight always takes colorAccent2 after a move.
                    ImageViewCompat.setImageTintList(fragment.arrowLeft, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
                } else {
                    ImageViewCompat.setImageTintList(fragment.arrowLeft, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
                }

                ImageViewCompat.setImageTintList(fragment.arrowRight, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));

                fragment.activity.selectedSession = fragment.activity.sessionList.get(fragment.selectedIndex);
                fragment.downloadMovements();
            }
        }
    }
}
