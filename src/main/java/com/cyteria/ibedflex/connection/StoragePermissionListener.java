/*
 * Dialog button handler that asks the system for permission to write external storage through the
 * helper's context.
 */
package com.cyteria.ibedflex.connection;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

class StoragePermissionListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;

    StoragePermissionListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The cast requires helper.context to be an AppCompatActivity; 2181 is the request code
        // returned with the permission result.
        ActivityCompat.requestPermissions((AppCompatActivity) this.helper.context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2181);
    }

}
