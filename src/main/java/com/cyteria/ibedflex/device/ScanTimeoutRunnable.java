/*
 * Scan timeout check: if no matching device has set sessionsLoaded, it ends the failed attempt and
 * resets the BLE helper.
 */
package com.cyteria.ibedflex.device;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ScanTimeoutRunnable implements Runnable {
    final SleepSummaryFragment fragment;

    ScanTimeoutRunnable(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean sessionsLoaded = fragment.sessionsLoaded;
        if (sessionsLoaded == false) {
            // The hide-and-alert step runs only while the progress indicator is still showing, but
            // the helper is reset in both cases.
            if (fragment.activity.isProgressVisible()) {
                fragment.activity.setProgressVisible(false, null);
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, fragment.getActivity());
            }
            fragment.resetBleHelper();
        }
    }
}
