/*
 * Matches scan results against the saved bed address, ignoring colons and case, so "aa:bb" equals
 * "AABB". The first match sets connected, which makes any later match ignored, stores the device,
 * calls finishAndNavigate and posts resetBed to the UI thread.
 */
package com.cyteria.ibedflex.connection;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class DeviceScanCallback implements DeviceConnector.DeviceListener {
    final BedSessionManager owner;

    DeviceScanCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDeviceFound(CuffDevice device) {
        String address = device.getAddress().replace(":", "").toUpperCase();
        if (!this.owner.connected && this.owner.macAddress.replace(":", "").toUpperCase().equals(address)) {
            this.owner.connected = true;
            this.owner.bedConnection = device;
            this.owner.finishAndNavigate();
            this.owner.activity.runOnUiThread(new ScanUiRunnable(this));
        }
    }
}
