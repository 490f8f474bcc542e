package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class DeviceScanCallback implements DeviceConnector.DeviceListener
{
    final SettingsFragment owner;
    final String targetAddress;

    DeviceScanCallback(SettingsFragment owner, String targetAddress)
    {
        this.owner=owner;
        this.targetAddress=targetAddress;
    }

    /**
     * uploading makes this run once: later scan reports are ignored while it stays true.
     */
    @Override
    public void onDeviceFound(CuffDevice device)
    {
        // Compared without colons and in upper case, so "aa:bb:cc:dd:ee:ff" matches
        // "AABBCCDDEEFF". targetAddress must be in that form.
        String connectedMac=device.getAddress().replace(":", "").toUpperCase();

        // only handle the target device once
        if (!owner.uploading && targetAddress.equals(connectedMac))
        {
            // device connected via MAC let's proceed with firmware update
            owner.uploading=true;
            owner.device = device;
            // reconnect gatt
            owner.reconnectGatt();
            // continue on UI thread
            owner.activity.runOnUiThread(new RefreshRunnable(this));
        }
    }
}
