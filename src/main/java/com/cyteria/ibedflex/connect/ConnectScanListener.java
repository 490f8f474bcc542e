/*
 * Scan callback for connecting. On a match it stores the device on SettingsFragment2 and sets
 * deviceFound, then passes control to ConnectDeviceRunnable.
 */
package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.DeviceConnector;

/**
 * Connect-time scan listener. Only the first device whose normalised address matches bedMac is
 * kept.
 */
class ConnectScanListener implements DeviceConnector.DeviceListener {
    ConnectScanListener(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void onDeviceFound(CuffDevice device) {
        // Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", so bedMac only matches if it is
        // held in that form.
        String mac = device.getAddress().replace(":", "").toUpperCase();
        if(!this.owner.deviceFound && this.owner.bedMac.equals(mac)) {
            this.owner.deviceFound = true;
            this.owner.device = device;
            // runOnUiThread makes scanAndCheck run on the UI thread, whichever thread delivered
            // the scan result.
            this.owner.activity.runOnUiThread(new ConnectDeviceRunnable(this));
        }

    }

    final SettingsFragment2 owner;
}
