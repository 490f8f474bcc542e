/*
 * Change listener for SettingsFragment2's notification switch that sends the user to a system
 * settings screen instead of storing the choice itself. It shares settingsLoaded and resumeSync
 * with the fragment. A user change clears settingsLoaded and sets resumeSync before the screen is
 * launched, and a failed launch undoes both.
 */
package com.cyteria.ibedflex.connect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.CompoundButton;

/**
 * The notification switch. Notifications are allowed or blocked in the system settings, so a
 * change by the user opens the app's notification settings there; onStart then sets the switch to
 * the state the user left (resumeSync). Changes made while settingsLoaded is false come from the
 * code and are ignored.
 */
class NotifSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment2 fragment;

    NotifSwitchListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!fragment.settingsLoaded || fragment.getActivity() == null) {
            return;
        }
        // Until onStart has read the system state again, changes to the switch are not the user's.
        fragment.settingsLoaded = false;
        fragment.resumeSync = true;

        String packageName = fragment.getActivity().getPackageName();
        Intent intent;
        // On Android 8.0 (API 26) and later, the app's own notification settings screen is opened
        // for this package. Older versions get the general app details screen through a package:
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName));
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen: the switch goes back to the state it had.
            button.setChecked(!isChecked);
            fragment.resumeSync = false;
            fragment.settingsLoaded = true;
        }
    }
}
