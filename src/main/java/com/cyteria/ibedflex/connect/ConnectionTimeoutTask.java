/*
 * Timeout runnable for SettingsFragment. Unless an upload is in progress, it replaces any visible
 * progress indicator with an imposible_conectar alert and then reconnects GATT.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectionTimeoutTask implements Runnable {
    final SettingsFragment fragment;

    ConnectionTimeoutTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // While uploading is true the whole task is skipped, so a running upload is not
        // interrupted by a reconnect.
        if (!this.fragment.uploading) {
            if (this.fragment.activity.isProgressVisible()) {
                this.fragment.activity.setProgressVisible(false, null);
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, this.fragment.getActivity());
            }

            // The reconnect happens even when no progress was showing, so a silent timeout still
            // retries.
            this.fragment.reconnectGatt();
        }
    }
}
