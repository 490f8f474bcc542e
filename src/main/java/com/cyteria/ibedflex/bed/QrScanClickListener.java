/*
 * Starts a barcode scan limited to QR codes when the camera permission is held; otherwise it asks
 * for that permission on API 23 and later and does not start a scan.
 */
package com.cyteria.ibedflex.bed;

import android.os.Build;
import android.view.View;

import com.cyteria.ibedflex.connection.PermissionHelper;

/**
 * Implementación del clic al botón escanear código de la cama del
 * <code>BedSearchFragment</code>
 * @see BedSearchFragment
 */

class QrScanClickListener implements View.OnClickListener {
    final BedSearchFragment owner;

    QrScanClickListener(BedSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PermissionHelper permissionHelper = new PermissionHelper(owner.getContext());
        if (permissionHelper.hasCameraPermission()) {
            // The integrator is built from the fragment, so the scan result comes back to
            // BedSearchFragment's activity-result handling rather than the activity's.
            com.google.zxing.integration.android.IntentIntegrator integrator = com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(owner);
            integrator.setDesiredBarcodeFormats("QR_CODE");
            integrator.initiateScan();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                permissionHelper.requestCameraPermission();
            }
        }
    }
}
