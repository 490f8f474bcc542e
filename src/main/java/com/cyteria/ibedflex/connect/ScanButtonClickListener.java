package com.cyteria.ibedflex.connect;

import android.os.Build;
import android.view.View;

import com.cyteria.ibedflex.connection.PermissionHelper;

/**
 * A scan starts only once location services, location permission and bluetooth are all in place.
 * Each missing piece is requested instead, and the user must tap again afterwards.
 */
class ScanButtonClickListener implements View.OnClickListener {
    final BluetoothConnectFragment fragment;

    ScanButtonClickListener(BluetoothConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until sideChosen is set.
        if (!fragment.sideChosen) {
            return;
        }
        PermissionHelper permissionHelper= new PermissionHelper(fragment.getContext());
        // Check if GPS is enabled
        if ( permissionHelper.isGpsEnabled()) {

            // Check location permission
            if (permissionHelper.hasLocationPermission() ) {
                // Permission granted, start the action
                if (fragment.isBluetoothEnabled()){
                fragment.startScanning();
                } else {
                    fragment.requestBluetoothEnable();
                }
            } else {
                // Request permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionHelper.requestLocationPermission();
                }
            }
        } else {
            // GPS is off, show a dialog
            permissionHelper.showLocationSettingsDialog();
        }

    }

}
