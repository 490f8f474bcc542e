/*
 * When a GATT connection is made, marks the owning ConnectAction COMPLETED and releases its
 * semaphore, which ends that action's wait before the timeout.
 */
package b.a.a.gatt;

import android.bluetooth.BluetoothGatt;

import ble.device.BleDevice;

import java.util.concurrent.Semaphore;

class CompletedCallback implements BleDevice.GattConnectedListener {
    final ConnectAction owner;
    final Semaphore semaphore;

    CompletedCallback(ConnectAction owner, Semaphore semaphore) {
        this.owner = owner;
        this.semaphore = semaphore;
    }

    @Override
    public void onConnected(BluetoothGatt gatt) {
        this.owner.state = BleAction.ActionResult.COMPLETED;
        semaphore.release();
    }
}
