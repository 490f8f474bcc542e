/*
 * On a click, asks the fragment tagged "ResumenSimpleFragment" to share its report. Nothing
 * happens while MainActivity2's navigationLocked is true.
 */
package com.cyteria.ibedflex;

import android.view.View;

import com.cyteria.ibedflex.device.SleepSummaryFragment;

class SummaryFragmentClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    SummaryFragmentClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.navigationLocked) {
            SleepSummaryFragment fragment = (SleepSummaryFragment) activity.getSupportFragmentManager().findFragmentByTag("ResumenSimpleFragment");
            // If no fragment holds that tag, the click does nothing.
            if (fragment != null) fragment.shareReport();
        }
    }
}
