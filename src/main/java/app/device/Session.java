/*
 * Builds the GATT task that enables notifications and indications on the pressure characteristic
 * and then runs a SessionOperation. Operation results flow through ResultForwarder into status and
 * result, and compute returns the report stored last.
 */
package app.device;

import android.app.Activity;

import app.device.protocol.PressureValue;
import app.device.protocol.ProfileReport;
import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.ResultGattTask;

import java.util.ArrayList;
import java.util.List;

class Session extends ResultGattTask {
    final CuffDevice device;
    final PressureValue[] tubeConfigs;
    final CuffDevice.PersonMode mode;
    ProtocolOperation.ProtocolStatus status;
    ProfileReport result;

    public Session(Activity activity, CuffDevice device, PressureValue[] tubeConfigs, CuffDevice.PersonMode mode) {
        super(activity);
        this.device = device;
        // With null configs, all 12 values come from the device's last reading, which must exist
        // and hold at least 12 pressure values.
        if (tubeConfigs == null) {
            tubeConfigs = new PressureValue[12];
            for (int i = 0; i < tubeConfigs.length; i++) {
                tubeConfigs[i] = device.getLastReading().getPressureValues().get(i);
            }
        }

        this.tubeConfigs = tubeConfigs;
        this.mode = mode;
    }

    @Override
    public ProfileReport compute() {
        // Holds the device's last reading, set by buildPayload, until a response report replaces
        // it.
        return result;
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_PRESSURE));

        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_PRESSURE));

        ProtocolOperation op = new SessionOperation(this, device);
        op.setResultListener(new ResultForwarder(this));
        actions.add(op);
        return actions;
    }

    public interface SessionListener extends ResultListener<ProfileReport> {
    }
}
