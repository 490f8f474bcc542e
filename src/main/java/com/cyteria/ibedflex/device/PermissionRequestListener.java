/*
 * Click handler that checks one prerequisite per tap, in order: location enabled, then permissions
 * granted, then Bluetooth enabled. It requests whichever is missing first, and shows the
 * update-sleep dialog only when all three hold.
 */
package com.cyteria.ibedflex.device;

import android.os.Build;
import android.view.View;

import com.cyteria.ibedflex.connection.PermissionHelper;

class PermissionRequestListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    PermissionRequestListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.activity.navigationLocked) {
            return;
        }

        PermissionHelper permissionHelper = new PermissionHelper(fragment.getContext());

        if (!permissionHelper.isLocationEnabled()) {

            permissionHelper.requestLocationEnable();

        } else if (!permissionHelper.hasPermissions()) {

            // Below API 23 a missing permission triggers no request, so the tap does nothing.
            if (Build.VERSION.SDK_INT >= 23)
                permissionHelper.requestPermissions();

        } else {
            if (fragment.isBluetoothEnabled())
                fragment.showUpdateSleepDialog();
            else
                fragment.requestBluetoothEnable();
        }
    }
}
