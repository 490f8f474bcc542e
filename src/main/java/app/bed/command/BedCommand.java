/*
 * Base for commands that write a SerialCommand to the cuff data characteristic and read framed
 * replies back from it. Subclasses supply buildPacket and handleResponse(SerialCommand). The final
 * byte-level methods serialize the packet and parse each reply before passing it down, so the
 * framing is handled in one place.
 */
package app.bed.command;

import b.a.a.gatt.SequencedAction;
import ble.device.BleDevice;
import app.device.CuffDevice;
import java.util.concurrent.TimeUnit;

abstract class BedCommand extends SequencedAction {
    public BedCommand(BleDevice device) {
        super(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA);
        this.setTimeout(15, TimeUnit.SECONDS);
    }

    public BedCommand(BleDevice device, float weight) {
        super(device, weight, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA);
        this.setTimeout(15, TimeUnit.SECONDS);
    }

    @Override
    public final ActionResult handleResponse(byte[] data) {
        // A null parse is taken as an incomplete frame: PARTIAL_RESULT is reported instead of
        // passing null to the subclass.
        SerialCommand cmd = SerialCommand.parse(data);
        if (cmd == null) {
            return ActionResult.PARTIAL_RESULT;
        }

        // Replies with sync byte 0xF1 or 0xF2 end the action as FAILED before any subclass sees
        // them, so subclass handlers only ever get other sync values.
        if (cmd.getSync() == (byte) 0xF1) {
            return ActionResult.FAILED;
        }
        if (cmd.getSync() == (byte) 0xF2) {
            return ActionResult.FAILED;
        }

        return handleResponse(cmd);
    }

    @Override
    public final byte[] buildPayload() {
        SerialCommand command = buildPacket();
        return command.toBytes();
    }


    protected abstract ActionResult handleResponse(SerialCommand response);

    protected abstract SerialCommand buildPacket();

}
