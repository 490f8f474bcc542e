/*
 * Delayed step run after a completed firmware upload; it hides the activity's progress indicator
 * and shows an alert built from the info and act_ok strings.
 */
package com.cyteria.ibedflex.device;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class FirmwareDoneRunnable implements Runnable {
    final FirmwareUpdateListener listener;

    FirmwareDoneRunnable(FirmwareUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.activity.setProgressVisible(false, null);
        AppUtils.showAlert(R.string.info, R.string.act_ok, listener.fragment.activity);
    }
}
