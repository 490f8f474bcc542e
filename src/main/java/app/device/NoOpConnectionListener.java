/*
 * Accepts the GATT-connected callback and does nothing with the connection it receives.
 */
package app.device;

import ble.device.BleDevice;

class NoOpConnectionListener implements BleDevice.GattConnectedListener {
    final CuffDevice device;

    NoOpConnectionListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onConnected(android.bluetooth.BluetoothGatt gatt) {

    }
}
