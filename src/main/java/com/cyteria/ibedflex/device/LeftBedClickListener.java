/*
 * Click handler that switches SleepSummaryFragment to the left bed. It points the activity's
 * sessionList at leftSessions, marks the left side selected, updates both side buttons and the bed
 * image, picks the session at selectedIndex and downloads its movements. The activity's
 * sessionList and selectedSession are shared with the fragment's other handlers.
 */
package com.cyteria.ibedflex.device;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

class LeftBedClickListener implements View.OnClickListener {
    final SleepSummaryFragment fragment;

    LeftBedClickListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks on an already selected view are ignored, as are all clicks while navigation is
        // locked.
        if (!v.isSelected()) {
            MainActivity2 activity = fragment.activity;
            if (activity.navigationLocked) return;
            // sessionList is switched to the left sessions before the bounds check.
            activity.sessionList = fragment.leftSessions;
            // selectedIndex must be a valid index into the left list before the left bed is
            // selected and its movements are downloaded.
            if (fragment.activity.sessionList.size() > 0 && fragment.selectedIndex <= fragment.activity.sessionList.size() - 1) {
                v.setSelected(true);
                fragment.leftSelected = true;
                // Both side buttons are set, so the right one is shown as unselected while the
                // left is shown as selected.
                fragment.setLeftButtonState(true, true);
                fragment.setRightButtonState(false, true);
                fragment.bedImage.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.lecho_select_left));
                activity.selectedSession = activity.sessionList.get(fragment.selectedIndex);
                fragment.downloadMovements();
            } else {
                 // Fallback when the left list is empty or too short: sessionList goes to
                 // rightSessions, and no selection or image changes. For example, selectedIndex 3
                 // with two left sessions fails 3 <= 1 and ends here.
                 fragment.activity.sessionList = fragment.rightSessions;
            }
        }
    }
}
