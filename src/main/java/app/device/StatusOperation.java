/*
 * Sends a request on the control characteristic and treats every reply as success except a frame
 * starting 0xFF 0xF1, which fails.
 */
package app.device;

import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.SequencedAction;

abstract class StatusOperation extends SequencedAction {
    public StatusOperation(BleDevice device) {
        super(device, CuffDevice.SERVICE_CONTROL, CuffDevice.CHARACTERISTIC_CONTROL);
    }

    @Override
    public BleAction.ActionResult handleResponse(byte[] data) {
        return (data[0] == (byte)0xFF && data[1] == (byte) 0xF1 ? BleAction.ActionResult.FAILED : BleAction.ActionResult.COMPLETED);
    }
}
