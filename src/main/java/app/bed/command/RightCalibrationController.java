/*
 * Builds a three-step GATT sequence for right-side calibration: subscribe to the cuff data
 * characteristic by notification and by indication, then send a CalibrationCommand with the stored
 * data and RIGHT_SIDE. The command's listener is a RightCalibrationAdapter given this task, and
 * compute hands back whatever the result field holds when it is called.
 */
package app.bed.command;

import android.app.Activity;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.ResultGattTask;
import ble.device.BleDevice;
import app.device.CuffDevice;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends right-side calibration values and reports CALIB_OK, CALIB_NOT or FAILED.
 */
public class RightCalibrationController extends ResultGattTask<RightCalibrationController.RightCalibrationResult> {
    /**
     * Package-private and null until something assigns it, so compute returns null before any
     * outcome is recorded.
     */
    RightCalibrationResult result = null;
    /**
     * The two-byte array is replaced by the constructor argument; the caller's array reference is
     * kept, not copied.
     */
    private byte[] calibrationData = new byte[2];

    public interface RightCalibrationCallback extends ResultListener<RightCalibrationResult> {
    }

    public RightCalibrationController(Activity activity, byte[] calibrationData) {
        super(activity);
        this.calibrationData = calibrationData;
    }

    @Override
    public RightCalibrationResult compute() {
        return result;
    }

    public enum RightCalibrationResult {
        CALIB_OK,
        CALIB_NOT,
        FAILED
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        // Both subscriptions come before the command in the list, so the cuff data characteristic
        // is subscribed ahead of the calibration write in the sequence.
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        CalibrationCommand calibrationCommand = new CalibrationCommand(device, calibrationData, CalibrationCommand.CalibrationSide.RIGHT_SIDE);
        // The listener is attached before the command joins the list, so it is in place whenever
        // the command reports.
        calibrationCommand.setListener(new RightCalibrationAdapter(this));
        actions.add(calibrationCommand);
        return actions;
    }
}
