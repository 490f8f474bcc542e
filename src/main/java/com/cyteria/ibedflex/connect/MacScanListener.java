package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.DeviceConnector;

/**
 * Scan listener that accepts only the first device whose normalised address equals
 * owner.bedMac. It then reloads on the UI thread.
 */
class MacScanListener implements DeviceConnector.DeviceListener {
    MacScanListener(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void onDeviceFound(CuffDevice device) {
        String mac = device.getAddress().replace(":", "").toUpperCase();
        if(!this.owner.deviceFound && this.owner.bedMac.equals(mac)) {
            this.owner.deviceFound = true;
            this.owner.device = device;
            this.owner.activity.runOnUiThread(new ReloadRunnable(this));
        }

    }

    final SettingsFragment2 owner;
}
