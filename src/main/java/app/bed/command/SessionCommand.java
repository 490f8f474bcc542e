/*
 * Sends the session command, byte 0x01, either bare or with a one-byte side selector. The first
 * reply data byte is sorted into a SessionState for an optional listener. The action always
 * completes once a reply reaches this handler, so the state, not the action result, carries the
 * outcome.
 */
package app.bed.command;

import ble.device.BleDevice;
import java.util.concurrent.TimeUnit;

class SessionCommand extends BedCommand {
    interface SessionListener {
        void onResult(ActionResult result, SessionState sessionResult);
    }

    enum SessionSide {
        LEFT_SIDE,
        RIGHT_SIDE
    }

    enum SessionState {
        UNKNOWN_SIDE,
        BED_IS_NOT_ON_TWO_SIDES_MODE,
        STOPPED,
        WAS_NOT_RUNNING
    }

    private SessionListener listener = null;
    private final SessionSide side;

    public SessionCommand(BleDevice device) {
        super(device);
        this.setTimeout(15, TimeUnit.SECONDS);
        // The one-argument constructor leaves side null, which makes buildPacket send the command
        // with no payload.
        this.side = null;
    }

    public SessionCommand(BleDevice device, SessionSide side) {
        super(device);
        this.setTimeout(15, TimeUnit.SECONDS);
        this.side = side;
    }

    @Override
    protected ActionResult handleResponse(SerialCommand response) {
        SessionState sessionResult;
        // The three reply values 0x01 to 0x03 all collapse to STOPPED, so a caller cannot tell
        // them apart. Any value outside the listed ones becomes UNKNOWN_SIDE rather than an error.
        if (response.getData()[0] == 0x00) {
            sessionResult = SessionState.WAS_NOT_RUNNING;
        } else if (response.getData()[0] == 0x01 || response.getData()[0] == 0x02 || response.getData()[0] == 0x03) {
            sessionResult = SessionState.STOPPED;
        } else if (response.getData()[0] == (byte) 0xFF) {
            sessionResult = SessionState.BED_IS_NOT_ON_TWO_SIDES_MODE;
        } else {
            sessionResult = SessionState.UNKNOWN_SIDE;
        }
        if (listener != null) {
            listener.onResult(ActionResult.COMPLETED, sessionResult);
        }
        return ActionResult.COMPLETED;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    protected SerialCommand buildPacket() {
        SerialCommand serialCommand;

        if (side == null) {
            serialCommand = new SerialCommand((byte) 0x01);
        } else {
            switch (side) {
                case LEFT_SIDE:
                    // The side selector is 0x00 for left and 0x01 for right; calibration uses 0x01
                    // and 0x02 for the same sides.
                    serialCommand = new SerialCommand((byte) 0x01, new byte[]{0x00});
                    break;
                case RIGHT_SIDE:
                    serialCommand = new SerialCommand((byte) 0x01, new byte[]{0x01});
                    break;
                default:
                    // Reached only if SessionSide gains a constant not handled above. It also lets
                    // the compiler see serialCommand assigned on every path.
                    throw new IllegalArgumentException("Unknown side requested");
            }
        }
        return serialCommand;
    }
}
