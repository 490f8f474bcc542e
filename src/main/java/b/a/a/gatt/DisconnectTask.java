/*
 * A GattTask whose own list is a single DisconnectAction. When the device is already disconnected,
 * GattTask also puts a ConnectAction first and a second DisconnectAction last.
 */
package b.a.a.gatt;

import android.app.Activity;
import android.content.Context;

import ble.device.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DisconnectTask extends GattTask {
    @SuppressWarnings("unused")
    private final Context context;

    public DisconnectTask(Activity activity) {
        super(activity);
        this.context = activity;
    }


    /**
     * Returns an ArrayList, which GattTask needs to be modifiable when it inserts actions.
     */
    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new DisconnectAction(device));
        return actions;
    }
}
