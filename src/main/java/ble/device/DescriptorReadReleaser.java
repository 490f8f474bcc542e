/*
 * Bridges an asynchronous subscription callback to a thread blocked on a Semaphore: on each change
 * it refreshes the wrapper's cached state from the given descriptor, then releases one permit.
 */
package ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.concurrent.Semaphore;

class DescriptorReadReleaser implements BleGattCallback.SubscriptionListener {
    final BleDevice device;
    final CharacteristicWrapper characteristic;
    final BluetoothGattDescriptor descriptor;
    /**
     * Shared with the waiting side. Every callback adds exactly one permit, so two callbacks let
     * two acquires through, and no release happens until a callback arrives.
     */
    final Semaphore semaphore;

    DescriptorReadReleaser(BleDevice device, CharacteristicWrapper characteristic,
                           BluetoothGattDescriptor descriptor, Semaphore semaphore) {
        this.device = device;
        this.characteristic = characteristic;
        this.descriptor = descriptor;
        this.semaphore = semaphore;
    }

    @Override
    public void onSubscriptionChanged(BluetoothGatt gatt, BleGattCallback.SubscriptionState state) {
        // The cached subscription state is refreshed from the descriptor before the waiter wakes.
        // The state argument is ignored.
        characteristic.updateFromDescriptor(descriptor);
        semaphore.release();
    }
}
