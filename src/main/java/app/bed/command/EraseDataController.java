/*
 * Runs a data erase as a result-producing GATT task. createActions queues notification and then
 * indication setup on the cuff data characteristic, followed by a DataEraser whose adapter fills
 * in result. compute returns that field as it stands, so the task yields null if the adapter never
 * ran.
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

public class EraseDataController extends ResultGattTask<EraseDataController.EraseDataResult> {
    /**
     * Written by EraseAdapter; null means no erase callback has arrived yet.
     */
    EraseDataResult result = null;

    public EraseDataController(Activity activity) {
        super(activity);
    }

    @Override
    public EraseDataResult compute() {
        return result;
    }

    public interface EraseDataCallback extends ResultListener<EraseDataResult> {

    }

    public enum EraseDataResult {
        ERASED,
        COULD_NOT_ERASE,
        FAILED
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        // Both subscriptions come first in the list, ahead of the eraser that exchanges data on
        // the same characteristic.
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        DataEraser dataEraser = new DataEraser(device);
        dataEraser.setListener(new EraseAdapter(this));
        actions.add(dataEraser);
        return actions;
    }
}
