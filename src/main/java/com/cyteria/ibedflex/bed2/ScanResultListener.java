/*
 * Scan callback for profile sending that finds the selected bed among scanned devices, keeps it as
 * cuff and starts the send on the UI thread.
 */
package com.cyteria.ibedflex.bed2;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class ScanResultListener implements DeviceConnector.DeviceListener {

    final ProfileSendFragment owner;

    ScanResultListener(ProfileSendFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onDeviceFound(CuffDevice cuffDevice) {
        String address = cuffDevice.getAddress().replace(":", "").toUpperCase();
        // The colon-free, upper-case form must equal the stored address exactly; deviceFound
        // ensures only the first match stops the search and starts a send.
        if(this.owner.activity.selectedImatt.getMacAddress().equals(address) && !this.owner.deviceFound) {
            this.owner.deviceFound = true;
            this.owner.cuff = cuffDevice;
            this.owner.stopSearch();
            this.owner.activity.runOnUiThread(new StartSendTask(this));
        }
    }
}
