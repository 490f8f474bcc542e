/*
 * Dialog button handler that opens the system location settings screen from the helper's context.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;

    LocationSettingsListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This action string is the one Settings.ACTION_LOCATION_SOURCE_SETTINGS holds.
        this.helper.context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

}
