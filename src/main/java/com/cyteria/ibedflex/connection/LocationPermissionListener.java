/*
 * Dialog button handler that asks the system for fine location permission through the helper's
 * context.
 */
package com.cyteria.ibedflex.connection;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

class LocationPermissionListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;

    LocationPermissionListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // helper.context must be an AppCompatActivity for this cast; 2179 comes back as the
        // request code with the result.
        ActivityCompat.requestPermissions((AppCompatActivity) this.helper.context,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2179);
    }

}
