/*
 * Sends the erase command, a frame that carries only command id 0x02. The first data byte of the
 * reply becomes an EraseResult, which goes to the optional listener together with COMPLETED. The
 * action reports COMPLETED whatever the device answered.
 */
package app.bed.command;

import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import java.util.concurrent.TimeUnit;

/**
 * BedCommand for erasing all collected data on the bed.
 *
 */

class DataEraser extends BedCommand {

    interface EraseListener {
        void onResult(BleAction.ActionResult actionResult, EraseResult result);
    }

    enum EraseResult {
        ERASED_ALL_DATA,
        COULD_NOT_ERASE
    }

    private EraseListener listener = null;

    private static final byte COMMAND_ID = 0x02;

    public DataEraser(BleDevice device) {
        super(device);
        setTimeout(10, TimeUnit.SECONDS);
    }

    @Override
    protected SerialCommand buildPacket() {
        return new SerialCommand(COMMAND_ID);
    }

    @Override
    protected BleAction.ActionResult handleResponse(SerialCommand response) {
        // A zero byte gives COULD_NOT_ERASE, and any other value, such as 0x01 or 0xFF, gives
        // ERASED_ALL_DATA. The reply must hold at least one data byte, or this index throws.
        EraseResult result = response.getData()[0] == 0 ? EraseResult.COULD_NOT_ERASE : EraseResult.ERASED_ALL_DATA;

        if (listener != null) {
            listener.onResult(BleAction.ActionResult.COMPLETED, result);
        }

        return BleAction.ActionResult.COMPLETED;
    }

    public void setListener(EraseListener listener) {
        this.listener = listener;
    }
}
