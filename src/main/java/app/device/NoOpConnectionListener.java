package app.device;

import ble.device.BleDevice;

class NoOpConnectionListener implements BleDevice.ConnectionStateListener {
    final CuffDevice device;

    NoOpConnectionListener(CuffDevice device) {
        this.device = device;
    }

    /**
     * Connection changes are ignored, and nothing on the device is updated.
     */
    @Override
    public void onConnectionStateChanged(BleDevice.ConnectionState connStatus) {

    }
}
