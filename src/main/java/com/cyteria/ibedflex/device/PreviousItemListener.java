/*
 * Click handler mirroring NextItemListener in reverse: it decrements selectedIndex, recolors the
 * arrows, sets the activity's selectedSession and downloads that session's movements. It does
 * nothing while navigation is locked, on a null or empty sessionList, or at index 0.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Moves to the previous session in sessionList and downloads its movements.
 */
class PreviousItemListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    PreviousItemListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.activity.navigationLocked) {
            return;
        }

        if (fragment.activity.sessionList != null && fragment.activity.sessionList.size() > 0 && !fragment.activity.navigationLocked) {
            // At index 1 a tap moves to index 0, the first session, and further taps stop here.
            if (fragment.selectedIndex != 0) {
                fragment.selectedIndex--;

                // arrowRight takes colorPrimary2 at index 0 and colorAccent2 elsewhere; arrowLeft
                // always takes colorAccent2 after a move.
                if (fragment.selectedIndex == 0) {
                    ImageViewCompat.setImageTintList(fragment.arrowRight, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
                } else {
                    ImageViewCompat.setImageTintList(fragment.arrowRight, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
                }

                ImageViewCompat.setImageTintList(fragment.arrowLeft, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));

                fragment.activity.selectedSession = fragment.activity.sessionList.get(fragment.selectedIndex);
                fragment.downloadMovements();
            }
        }
    }
}
