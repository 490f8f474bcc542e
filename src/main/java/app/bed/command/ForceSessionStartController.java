/*
 * Runs an NgmattConfigDownloader as a result-producing GATT task, after enabling notifications and
 * then indications on the cuff data characteristic. The downloader's adapter sets response, and
 * compute returns it. Callers therefore get null both before any callback and after an action that
 * did not complete.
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

public class ForceSessionStartController extends ResultGattTask<ForceSessionStartController.ForceSessionStartResponse> {

    ForceSessionStartResponse response = null;

    public ForceSessionStartController(Activity activity) {
        super(activity);
    }

    @Override
    public ForceSessionStartResponse compute() {
        return response;
    }

    public interface ForceSessionStartCallback extends ResultListener<ForceSessionStartController.ForceSessionStartResponse> {

    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        NgmattConfigDownloader configDownloader = new NgmattConfigDownloader(device);
        configDownloader.setListener(new ForceSessionStartAdapter(this));
        actions.add(configDownloader);
        return actions;
    }

    /**
     * A non-static inner class: every instance needs an enclosing controller, which is why the
     * adapter creates one with controller.new.
     */
    public class ForceSessionStartResponse {
        NgmattConfigDownloader.ConfigResult value;

        public ForceSessionStartResponse(NgmattConfigDownloader.ConfigResult value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Shows the wrapped ConfigResult through its own toString.
            return "ForceSessionStartResponse{" +
                    "value=" + value +
                    '}';
        }
    }
}
