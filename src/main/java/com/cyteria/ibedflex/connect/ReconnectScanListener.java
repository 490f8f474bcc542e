package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.DeviceConnector;

/**
 * Accepts only the first scanned device matching owner.bedMac. deviceFound blocks later
 * matches, so the reconnect runs once.
 */
class ReconnectScanListener implements DeviceConnector.DeviceListener {
    ReconnectScanListener(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void onDeviceFound(CuffDevice device) {
        String mac = device.getAddress().replace(":", "").toUpperCase();
        if(!this.owner.deviceFound && this.owner.bedMac.equals(mac)) {
            this.owner.deviceFound = true;
            this.owner.device = device;
            this.owner.activity.runOnUiThread(new ReconnectRunnable(this));
        }

    }

    final SettingsFragment2 owner;
}
