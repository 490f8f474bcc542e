/*
 * Completes a blocking characteristic write: the GATT callback passes the write status here, and
 * it is stored in the caller's array before the semaphore the writer waits on is released.
 */
package ble.device;

import android.bluetooth.BluetoothGatt;

import java.util.concurrent.Semaphore;

class WriteCallback implements BleGattCallback.WriteCompleteListener {
    final BleGattCallback owner;
    final Semaphore completion;
    final int[] result;

    WriteCallback(BleGattCallback gattCallback, Semaphore completion, int[] result) {
        this.owner = gattCallback;
        this.completion = completion;
        this.result = result;
    }

    @Override
    public void onWriteComplete(BluetoothGatt gatt, int status) {
        // Stored before the release, so the thread that acquires the permit sees this status.
        this.result[0] = status;
        this.completion.release();
    }
}
