package ble.device;

import android.bluetooth.BluetoothGatt;

import java.util.concurrent.Semaphore;

/**
 * Ends a wait for disconnection: sets doneFlags[0], a one-element array the creator keeps so it
 * can tell the event arrived, clears the device's gatt, releases the semaphore, then marks the
 * device DISCONNECTED and forwards to the optional callback.
 */
class DisconnectReleaser implements BleDevice.DisconnectListener {
    final BleDevice device;
    final Semaphore semaphore;
    final BleDevice.DisconnectListener callback;
    final boolean[] doneFlags;

    DisconnectReleaser(BleDevice device, boolean[] doneFlags, Semaphore semaphore, BleDevice.DisconnectListener callback) {
        this.device = device;
        this.doneFlags = doneFlags;
        this.semaphore = semaphore;
        this.callback = callback;
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        doneFlags[0] = true;
        device.gatt = null;
        semaphore.release();
        device.connectionState = BleDevice.ConnectionState.DISCONNECTED;
        if (callback != null)
            callback.onDisconnected(gatt);
    }
}
