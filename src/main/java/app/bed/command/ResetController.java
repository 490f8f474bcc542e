package app.bed.command;

import android.app.Activity;

import ble.device.BleDevice;

/**
 * Stops the sleep session of the whole bed, both sides at once, as StopDreamTask does for the right side.
 */
public class ResetController extends StopDreamTask {

    public interface ResetCallback extends StopListener { }

    public ResetController(Activity activity) {
        super(activity);
    }

    @Override
    SessionCommand buildCommand(BleDevice device) {
        return new SessionCommand(device);
    }
}
