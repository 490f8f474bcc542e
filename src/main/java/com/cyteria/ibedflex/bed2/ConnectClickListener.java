/*
 * Click handler that starts a calibration measurement only once location services, location
 * permission and Bluetooth are all available, checked in that order. The first check that fails
 * gets its own remedy instead of a measurement: the location settings dialog, a permission
 * request, or a Bluetooth enable request.
 */
package com.cyteria.ibedflex.bed2;

import android.os.Build;
import android.view.View;

import com.cyteria.ibedflex.connection.PermissionHelper;

class ConnectClickListener implements View.OnClickListener {

    final PhysicalCalibrationFragment owner;

    ConnectClickListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper permissionHelper = new PermissionHelper(this.owner.getContext());
        if(permissionHelper.isGpsEnabled()) {
            if(permissionHelper.hasLocationPermission()) {
                if(this.owner.isBluetoothEnabled()) {
                    this.owner.startMeasurement();
                } else {
                    this.owner.requestBluetoothEnable();
                }
            } else {
                // Below API level 23 permissions cannot be requested at runtime, so nothing
                // happens here.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionHelper.requestLocationPermission();
                    return;
                }
                return;
            }
        } else {
            permissionHelper.showLocationSettingsDialog();
        }

    }

}
