/*
 * Builds the action list for clock setup: two subscription actions on the control characteristic,
 * followed by a ClockWriteOperation that receives this task as its owner.
 */
package app.device;

import android.app.Activity;

import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.GattTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup task on the control characteristic: enables notifications and indications, then sends the
 * current time.
 */
class ClockSyncTask extends GattTask {
    final CuffDevice device;

    ClockSyncTask(CuffDevice device, Activity activity) {
        super(activity);
        this.device = device;
    }

    /**
     * The parameter device shadows the CuffDevice field, so every action here is built on the
     * BleDevice argument; the field is not read in this method.
     */
    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        // Enabled before the time write so its reply can arrive and be checked.
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_CONTROL, CuffDevice.CHARACTERISTIC_CONTROL));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CONTROL, CuffDevice.CHARACTERISTIC_CONTROL));

        actions.add(new ClockWriteOperation(this, device));

        return actions;
    }
}
