/*
 * Calibrates the left bed side as a GATT task. createActions enables notifications and indications
 * on the cuff data characteristic, then queues a LEFT_SIDE CalibrationCommand carrying the stored
 * calibration bytes. LeftCalibrationAdapter writes result, which compute returns; result stays
 * null if no calibration reply was handled.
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

public class LeftCalibrationController extends ResultGattTask<LeftCalibrationController.LeftCalibrationResult> {
    LeftCalibrationResult result = null;
    /**
     * Replaced by the constructor argument and handed to the command unchanged. It needs at least
     * two bytes, since the left-side packet reads indices 0 and 1.
     */
    private byte[] calibrationData = new byte[2];

    public interface LeftCalibrationCallback extends ResultListener<LeftCalibrationResult> {
    }

    public LeftCalibrationController(Activity activity, byte[] calibrationData) {
        super(activity);
        this.calibrationData = calibrationData;
    }

    @Override
    public LeftCalibrationResult compute() {
        return result;
    }

    public enum LeftCalibrationResult {
        CALIB_OK,
        CALIB_NOT,
        FAILED
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        CalibrationCommand calibrationCommand = new CalibrationCommand(device, calibrationData, CalibrationCommand.CalibrationSide.LEFT_SIDE);
        calibrationCommand.setListener(new LeftCalibrationAdapter(this));
        actions.add(calibrationCommand);
        return actions;
    }
}
