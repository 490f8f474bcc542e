/*
 * Ends DisconnectAction's wait when the disconnect callback fires. It leaves the owner's state
 * alone, because execute sets state after acquiring.
 */
package b.a.a.gatt;

import android.bluetooth.BluetoothGatt;

import ble.device.BleDevice;

import java.util.concurrent.Semaphore;

class ReleaseCallback implements BleDevice.DisconnectListener {
    final DisconnectAction owner;
    final Semaphore semaphore;

    ReleaseCallback(DisconnectAction owner, Semaphore semaphore) {
        this.owner = owner;
        this.semaphore = semaphore;
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        this.semaphore.release();
    }
}
