/*
 * Left-side variant of StopDreamTask; it changes only buildCommand, which passes LEFT_SIDE to
 * SessionCommand, and keeps the parent's execution and result handling.
 */
package app.bed.command;

import android.app.Activity;

import ble.device.BleDevice;

/**
 * Stops the sleep session of the left side, as StopDreamTask does for the right side.
 */
public class StopLeftDreamTask extends StopDreamTask {

    public interface StopLeftCallback extends StopListener { }

    public StopLeftDreamTask(Activity activity) {
        super(activity);
    }

    @Override
    SessionCommand buildCommand(BleDevice device) {
        return new SessionCommand(device, SessionCommand.SessionSide.LEFT_SIDE);
    }
}
