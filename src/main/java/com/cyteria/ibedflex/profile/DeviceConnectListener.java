/*
 * Scan callback that picks the cuff whose address matches the selected bed's MAC, stores it on the
 * fragment, ends the search and hands off to sendProfile on the UI thread.
 */
package com.cyteria.ibedflex.profile;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class DeviceConnectListener implements DeviceConnector.DeviceListener {

    final SideSelectionFragment fragment;

    DeviceConnectListener(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onDeviceFound(CuffDevice cuff) {
        // Colons are removed and letters uppercased on both sides, so "aa:bb:cc:dd:ee:ff" and
        // "AABBCCDDEEFF" compare equal.
        String address = cuff.getAddress().replace(":", "")
                .toUpperCase();
        String bedMac = fragment.activity.selectedImatt.getMacAddress().replace(":", "").toUpperCase();
        // The deviceFound flag makes only the first matching callback proceed. Later callbacks are
        // ignored.
        if ((bedMac.equals(address)) && (!fragment.deviceFound)) {
            fragment.deviceFound = true;
            // The device is stored before the runnable is posted, because SendProfileRunnable
            // reads fragment.device when it runs.
            fragment.device = cuff;
            fragment.stopSearch();
            fragment.activity.runOnUiThread(new SendProfileRunnable(this));
        }
    }
}
