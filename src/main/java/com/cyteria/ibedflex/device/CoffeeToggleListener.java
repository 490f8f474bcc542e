/*
 * Click handler that switches the coffee flag of the activity's selectedSession between "0" and
 * "1" and keeps coffeeIcon and coffeeText in step with it. The order is fixed: first the checks on
 * navigationLocked, selectedSession and sessionList, then the repaint, then the write to
 * selectedSession, then sendUpdateSession. So sendUpdateSession is reached only when the flag was
 * changed.
 */
package com.cyteria.ibedflex.device;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Toggles the selected bed's coffee flag and the matching icon and text, then sends the update.
 */
class CoffeeToggleListener implements View.OnClickListener {
    final SleepSummaryFragment fragment;

    CoffeeToggleListener(SleepSummaryFragment fragment) {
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
            if (fragment.activity.selectedSession.getCoffee() != null && fragment.activity.selectedSession.getCoffee().equals("1")) {
                // Turning off: the icon tint and the text colour both use colorPrimary2 and the
                // icon's selected state is cleared, the same look the other toggles use for off.
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.coffeeIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2)));
                fragment.coffeeText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary2));
                fragment.coffeeIcon.setSelected(false);
                fragment.activity.selectedSession.setCoffee("0");
            }
            else {
                // Turning on: colorAccent2 and a selected icon. For example, a stored "0" or "yes"
                // ends here and is replaced by "1".
                android.support.v4.widget.ImageViewCompat.setImageTintList(fragment.coffeeIcon, ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2)));
                fragment.coffeeText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent2));
                fragment.coffeeIcon.setSelected(true);
                fragment.activity.selectedSession.setCoffee("1");
            }

            // Sent after every toggle, so each tap produces one update request.
            fragment.sendUpdateSession();
        }
    }
}
