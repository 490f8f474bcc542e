/*
 * Treats a disconnect during ConnectAction as a failed attempt: it sets the owner's state to
 * FAILED and releases its semaphore, which makes execute retry.
 */
package b.a.a.gatt;

import android.bluetooth.BluetoothGatt;

import ble.device.BleDevice;

import java.util.concurrent.Semaphore;

class FailedCallback implements BleDevice.DisconnectListener {
    final ConnectAction owner;
    final Semaphore semaphore;

    FailedCallback(ConnectAction owner, Semaphore semaphore) {
        this.owner = owner;
        this.semaphore = semaphore;
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        owner.state = BleAction.ActionResult.FAILED;
        semaphore.release();
    }
}
