/*
 * Watches scan results for the bed whose address was given. On the first match it stores the
 * device, stops scanning and connects on the UI thread.
 */
package com.cyteria.ibedflex.bedconnect;

import android.util.Log;

import app.device.CuffDevice;
import app.device.DeviceConnector;

/**
 * Escucha los dispositivos encontrados para localizar la cama
 */

class ScanResultCallback implements DeviceConnector.DeviceListener {
    final CheckStatusFragment owner;
    final String address;

    ScanResultCallback(CheckStatusFragment view, String address) {
        owner = view;
        this.address = address;
    }

    @Override
    public void onDeviceFound(CuffDevice connector) {
        // Colons are removed and the text is upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". The given address must already be in that form to match.
        String currentDevice = connector.getAddress().replace(":", "").toUpperCase();
        // scanStarted lets only the first match act; later reports, even of the same device, are
        // ignored.
        if (!owner.scanStarted && address.equals(currentDevice)) {
            owner.scanStarted = true;
            Log.d("****** MMM", "comenzar_escanear - startScaning - BED FOUND *****: " + currentDevice );
            owner.connectionManager = connector;
            owner.stopScanner();
            owner.mainActivity.runOnUiThread(new ScanFoundRunnable(this));
        }
    }
}
