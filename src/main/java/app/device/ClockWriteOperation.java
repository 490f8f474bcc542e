/*
 * StatusOperation whose only addition is the payload: buildPayload returns
 * TimestampCodec.encodeNow(), so each call encodes the time at that moment.
 */
package app.device;

import app.device.protocol.TimestampCodec;
import ble.device.BleDevice;

class ClockWriteOperation extends StatusOperation {
    final ClockSyncTask owner;

    /**
     * Keeps the creating ClockSyncTask as owner alongside the device passed to StatusOperation.
     */
    ClockWriteOperation(ClockSyncTask owner, BleDevice device) {
        super(device);
        this.owner = owner;
    }

    @Override
    public byte[] buildPayload() {
        // Writes the current time to the control characteristic. Reply handling comes from
        // StatusOperation.
        return TimestampCodec.encodeNow();
    }
}
