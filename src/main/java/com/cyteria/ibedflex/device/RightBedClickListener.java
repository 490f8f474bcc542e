/*
 * Click handler for the right-side button of the sleep summary. It swaps the activity's shared
 * session list to the fragment's right-side sessions. Only when the kept index fits that list does
 * it mark the buttons and the bed image, pick the session and load its movements.
 */
package com.cyteria.ibedflex.device;

import android.os.Build;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Switches the shown list to the right side's sessions; ignored if the view is already selected or
 * navigation is locked.
 */
class RightBedClickListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    RightBedClickListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!view.isSelected()) {
            if (fragment.activity.navigationLocked) {
                return;
            }

            // sessionList is replaced before the check, then put back to the left list if it fails.
            fragment.activity.sessionList = fragment.rightSessions;

            // selectedIndex is kept, not reset, so it must still fit the right list; otherwise the
            // view stays unselected.
            if (fragment.activity.sessionList.size() > 0 && fragment.selectedIndex <= fragment.activity.sessionList.size() - 1) {
                view.setSelected(true);
                fragment.leftSelected = false;
                fragment.setLeftButtonState(false, true);
                fragment.setRightButtonState(true, true);

                if (Build.VERSION.SDK_INT >= 21) {
                    fragment.bedImage.setImageResource(R.drawable.lecho_select_right);
                } else {
                    fragment.bedImage.setImageResource(R.drawable.lecho_select_right);
                }

                // The guard above keeps this index within the right list, and selectedSession is
                // assigned before downloadMovements runs.
                fragment.activity.selectedSession = fragment.activity.sessionList.get(fragment.selectedIndex);
                fragment.downloadMovements();
            } else {
                // Example: an empty right list, or selectedIndex 3 with two right sessions, lands
                // here and leaves the left list in place.
                fragment.activity.sessionList = fragment.leftSessions;
            }
        }
    }
}
