/*
 * Runs when service discovery finishes: calls the device's connected listener first, then marks
 * the device connected and broadcasts its connection state, printing and swallowing any exception
 * from those two steps.
 */
package ble.device;

import android.bluetooth.BluetoothGatt;

class ConnectHandler implements BleGattCallback.ServicesDiscoveredListener {
    final BleDevice device;

    ConnectHandler(BleDevice device) {
        this.device = device;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        if (device.connectedListener != null)
            device.connectedListener.onConnected(gatt);
        try {
            device.markConnected();
            device.notifyConnectionState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
