/*
 * Builds the action list used for pairing: connect, then enable notifications, then enable
 * indications, in that order, so the subscription writes are only attempted once the connect
 * action has run.
 */
package app.device;

import android.app.Activity;
import android.content.Context;

import b.a.a.gatt.BleAction;
import b.a.a.gatt.ConnectAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.GattTask;
import ble.device.BleDevice;

import java.util.ArrayList;
import java.util.List;

final class PairingTasks extends GattTask {

    private final Context context;

    public PairingTasks(Activity parentActivity) {
        super(parentActivity);
        this.context = parentActivity;
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> ops = new ArrayList<>();

        ops.add(new ConnectAction(context, device));
        ops.add(new EnableNotificationsAction(device));
        ops.add(new EnableIndicationsAction(device));
        return ops;
    }
}
