/*
 * Variant of StopDreamTask whose only change is the command: buildCommand returns a SessionCommand
 * built without a side argument.
 */
package app.bed.command;

import android.app.Activity;

import ble.device.BleDevice;

/**
 * Stops the sleep session of the whole bed, both sides at once, as StopDreamTask does for the right side.
 */
public class StopBothDreamTask extends StopDreamTask {

    public interface StopBothCallback extends StopListener { }

    public StopBothDreamTask(Activity activity) {
        super(activity);
    }

    @Override
    SessionCommand buildCommand(BleDevice device) {
        return new SessionCommand(device);
    }
}
