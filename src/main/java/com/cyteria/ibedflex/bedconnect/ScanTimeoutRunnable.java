/*
 * Ends a scan that never found the bed. If scanStarted is still false it stops the scanner, and
 * when the progress view is showing it also hides it and shows the cannot-connect alert.
 */
package com.cyteria.ibedflex.bedconnect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

/**
 * Se ejecuta asincronamente el mensaje imposible conectar
 */

class ScanTimeoutRunnable implements Runnable {
    final CheckStatusFragment owner;

    ScanTimeoutRunnable(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void run() {
        // Once ScanResultCallback has set scanStarted, this runnable does nothing.
        if (!owner.scanStarted) {
            if (owner.mainActivity.isProgressVisible()) {
                owner.mainActivity.setProgressVisible(false, null);
                AppUtils.showAlertDialog(R.string.atencion, R.string.imposible_conectar,
                       owner.getActivity());
            }
            owner.stopScanner();
        }
    }
}
