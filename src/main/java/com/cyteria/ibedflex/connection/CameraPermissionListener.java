/*
 * Dialog button handler that asks the system for the camera permission through the helper's
 * context.
 */
package com.cyteria.ibedflex.connection;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

class CameraPermissionListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;

    CameraPermissionListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // The cast requires helper.context to be an AppCompatActivity; 2180 is the request code
        // returned with the permission result.
        ActivityCompat.requestPermissions((AppCompatActivity) this.helper.context,
                new String[]{Manifest.permission.CAMERA}, 2180);
    }

}
