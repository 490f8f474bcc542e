/*
 * Scan callback that picks out the device whose address matches a stored MAC, hands it to the
 * fragment and moves the connection step onto the UI thread.
 */
package com.cyteria.ibedflex.device;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class DeviceScanCallback implements DeviceConnector.DeviceListener {
    final SleepSummaryFragment fragment;
    final String macAddress;

    DeviceScanCallback(SleepSummaryFragment fragment, String macAddress) {
        this.fragment = fragment;
        this.macAddress = macAddress;
    }

    @Override
    public void onDeviceFound(final CuffDevice device) {
        // Colons are dropped and letters upper-cased, so aa:bb:01 becomes AABB01, to match the
        // stored form.
        String bleAddress = device.getAddress().replace(":", "").toUpperCase();

        // The sessionsLoaded flag lets only the first matching result act.
        if (fragment.sessionsLoaded == false && macAddress.equals(bleAddress)) {
            fragment.sessionsLoaded = true;
            fragment.device = device;
            fragment.resetBleHelper();
            fragment.activity.runOnUiThread(new ScanStopRunnable(this));
        }
    }
}
