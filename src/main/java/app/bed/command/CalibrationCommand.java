/*
 * Builds the calibration request, command byte 0x04, for one bed side, or with no payload when the
 * side is null. The first reply data byte becomes a CalibrationResult, which goes to an optional
 * listener. Controllers create the command with two calibration bytes and attach an adapter as its
 * listener before queueing it.
 */
package app.bed.command;

import ble.device.BleDevice;
import java.util.concurrent.TimeUnit;

public class CalibrationCommand extends BedCommand {
    interface CalibrationListener {
        void onResult(ActionResult result, CalibrationResult calibResult);
    }

    enum CalibrationSide {
        LEFT_SIDE,
        RIGHT_SIDE
    }

    enum CalibrationResult {
        CALIB_OK,
        COULD_NOT_CALIB
    }

    private final CalibrationSide side;

    private CalibrationListener listener = null;
    /**
     * Replaced by the constructor argument. buildPacket reads indices 0 and 1, so the array must
     * hold at least two bytes whenever a side is given.
     */
    private byte[] calibrationData = new byte[2];

    public CalibrationCommand(BleDevice device, byte[] calibrationData, CalibrationSide side) {
        super(device);
        this.setTimeout(15, TimeUnit.SECONDS);
        this.side = side;
        this.calibrationData = calibrationData;
    }

    @Override
    protected ActionResult handleResponse(SerialCommand response) {
        CalibrationResult calibrationResult;
        // Only 0x01 counts as success; any other value gives COULD_NOT_CALIB, yet the action
        // itself still reports COMPLETED.
        if (response.getData()[0] == 0x01) {
            calibrationResult = CalibrationResult.CALIB_OK;
        } else {
            calibrationResult = CalibrationResult.COULD_NOT_CALIB;
        }
        if (listener != null) {
            listener.onResult(ActionResult.COMPLETED, calibrationResult);
        }
        return ActionResult.COMPLETED;
    }

    public void setListener(CalibrationListener listener) {
        this.listener = listener;
    }

    @Override
    protected SerialCommand buildPacket() {
        SerialCommand serialCommand;
        // A null side sends the bare command with no payload, and calibrationData is then never
        // read.
        if (side == null) {
            serialCommand = new SerialCommand((byte) 0x04);
        } else {
            switch (side) {
                case LEFT_SIDE:
                    // The payload is a side selector, 0x01 for left and 0x02 for right, followed
                    // by the two calibration bytes; for example, left with {0x10, 0x20} sends
                    // {0x01, 0x10, 0x20}.
                    serialCommand = new SerialCommand((byte) 0x04, new byte[]{0x01, calibrationData[0], calibrationData[1]});
                    break;
                case RIGHT_SIDE:
                    serialCommand = new SerialCommand((byte) 0x04, new byte[]{0x02, calibrationData[0], calibrationData[1]});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown side requested");
            }
        }

        return serialCommand;
    }
}
