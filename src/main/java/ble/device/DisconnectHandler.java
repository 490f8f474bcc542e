package ble.device;

import android.bluetooth.BluetoothGatt;

/**
 * Sets the device to DISCONNECTED before calling its disconnect listener and broadcasting the
 * state, so both see the new state.
 */
class DisconnectHandler implements BleGattCallback.DisconnectListener {
    final BleDevice device;

    DisconnectHandler(BleDevice device) {
        this.device = device;
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        device.connectionState = BleDevice.ConnectionState.DISCONNECTED;
        if (device.disconnectListener != null)
            device.disconnectListener.onDisconnected(gatt);
        device.notifyConnectionState();
    }
}
