/*
 * Builds the action list for stopping a session. It enables notifications and then indications on
 * the cuff data characteristic, then adds the session command from buildCommand with a
 * StopDreamListener attached. compute reports whatever StopResult the result field holds.
 */
package app.bed.command;

import android.app.Activity;

import app.device.CuffDevice;
import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.ResultGattTask;
import java.util.ArrayList;
import java.util.List;

/**
 * the StopDreamTask enables notifications and indications and sends a session command for the right side.
 */
public class StopDreamTask extends ResultGattTask {

    public interface StopListener extends ResultListener<StopResult> { }
    public enum StopResult { STOPPED, WAS_NOT_RUNNING, FAILED }

    /**
     * Null until something assigns it. The field is package-visible, StopDreamListener receives
     * this task, and compute returns the field as it stands.
     */
    StopResult result = null;

    public StopDreamTask(Activity activity) {
        super(activity);
    }

    @Override
    public StopResult compute() {
        return result;
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        // The list keeps insertion order, so both enable actions come before the command.
        List<BleAction> ret = new ArrayList<>();

        ret.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        ret.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));

        // send the session command for the right side
        SessionCommand command = buildCommand(device);
        command.setListener(new StopDreamListener(this));
        ret.add(command);

        return ret;
    }

    /**
     * The right side here; the other stop tasks override this for the left side or the whole bed.
     */
    SessionCommand buildCommand(BleDevice device) {
        return new SessionCommand(device, SessionCommand.SessionSide.RIGHT_SIDE);
    }
}
