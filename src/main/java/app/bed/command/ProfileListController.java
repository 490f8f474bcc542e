/*
 * Fetches the device's session list as a GATT task. createActions enables notifications and then
 * indications on the sessions characteristic of the main service, rather than on the cuff data
 * characteristic. It then queues a DreamSessionDownloader whose adapter fills profiles. compute
 * returns that list, or null if the adapter never ran.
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

public class ProfileListController extends ResultGattTask<List<DreamSession>> {
    private final CuffDevice settings;

    /**
     * Written by ProfileListAdapter from the downloader's callback.
     */
    List<DreamSession> profiles = null;

    public interface ProfileListCallback extends ResultListener<List<DreamSession>> {}

    public ProfileListController(Activity activity, CuffDevice settings) {
        super(activity);
        this.settings = settings;
    }

    @Override
    public List<DreamSession> compute() {
        return profiles;
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_SESSIONS));
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_SESSIONS));
        DreamSessionDownloader profileDownloader = new DreamSessionDownloader(device);
        profileDownloader.setListener(new ProfileListAdapter(this));
        actions.add(profileDownloader);
        return actions;
    }
}
