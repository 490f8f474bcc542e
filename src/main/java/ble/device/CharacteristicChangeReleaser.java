/*
 * Wakes a thread waiting on the shared semaphore each time a watched characteristic's value
 * changes; the changed bytes themselves are ignored here.
 */
package ble.device;

import android.bluetooth.BluetoothGatt;

import java.util.concurrent.Semaphore;

class CharacteristicChangeReleaser implements BleGattCallback.ValueChangeListener {
    final BleDevice device;
    final Semaphore semaphore;

    CharacteristicChangeReleaser(BleDevice device, Semaphore semaphore) {
        this.device = device;
        this.semaphore = semaphore;
    }

    @Override
    public void onValueChanged(BluetoothGatt gatt, byte[] value) {
        semaphore.release();
    }
}
