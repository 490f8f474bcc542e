/*
 * Tracks the device's connection state. Only on a change from CONNECTED to DISCONNECTED does it
 * clear the tube layout and notify the optional done callback.
 */
package app.device;

import ble.device.BleDevice;

class ConnectionStateListener implements BleDevice.ConnectionStateListener {
    final CuffDevice device;

    ConnectionStateListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onStateChanged(BleDevice.ConnectionState connStatus) {
        if (device.connectionState == BleDevice.ConnectionState.CONNECTED &&
                connStatus == BleDevice.ConnectionState.DISCONNECTED) {
            device.tubeLayout = null;
            if (device.doneCallback != null) {
                device.doneCallback.onDisconnected();
            }
        }
        // The state is stored after the check, so the comparison above sees the previous state and
        // a repeated DISCONNECTED does not notify twice.
        device.connectionState = connStatus;
    }
}
