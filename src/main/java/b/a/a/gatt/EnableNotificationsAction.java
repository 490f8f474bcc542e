/*
 * Walks every discovered service and characteristic and reports progress for each characteristic.
 * For each selected characteristic it reads the descriptors and, when the characteristic is
 * readable, its current value. The result is COMPLETED once the loop ends.
 */
package b.a.a.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import ble.device.BleDevice;
import ble.device.CharacteristicWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EnableNotificationsAction extends BleAction {

    private static final TimeUnit SECONDS_UNIT = TimeUnit.SECONDS;
    /**
     * Null selects every characteristic; otherwise the map gives, for each service, the
     * characteristics wanted under it.
     */
    private final HashMap<UUID, List<UUID>> subscriptions;
    private int progress;

    public EnableNotificationsAction(BleDevice device) {
        super(device, 40);
        this.subscriptions = null;
    }

    public EnableNotificationsAction(BleDevice device, UUID serviceId, UUID characteristicId) {
        super(device, 40);
        this.subscriptions = new HashMap<>();
        List<UUID> characteristicIds = new ArrayList<>();
        characteristicIds.add(characteristicId);
        subscriptions.put(serviceId, characteristicIds);
    }

    /**
     * progress is an int clamped to at most the weight 40, so the reported value runs from 0 to
     * 100. Each share is rounded before it is added.
     */
    private void addProgress(float progressPack) {
        this.progress += Math.round(progressPack);
        if (this.progress > 40) {
            this.progress = 40;
        }
        // Example: 3 services with one characteristic each give shares of 13.33, each rounded to
        // 13. The total ends at 39, so the last report is 98 rather than 100.
        this.reportProgress(Math.round((this.progress / 40f) * 100));
    }

    @Override
    public BleAction.ActionResult execute() {

        int serviceCount = device.getServices().size();
        this.progress = 0;

        for (Map.Entry<UUID, HashMap<UUID, CharacteristicWrapper>> servicesEntry : device.getServices().entrySet()) {
            UUID serviceUUID = servicesEntry.getKey();
            HashMap<UUID, CharacteristicWrapper> characteristics = servicesEntry.getValue();
            // A float, so the share stays a fraction. An empty service never enters the inner
            // loop, so it never divides by zero.
            float divider = characteristics.size();
            for (Map.Entry<UUID, CharacteristicWrapper> characteristicEntry : characteristics.entrySet()) {
                UUID characteristicUUID = characteristicEntry.getKey();

                // && binds tighter than ||, so a null map selects everything; otherwise the
                // service and characteristic pair must be listed.
                boolean subscribed = subscriptions == null || subscriptions.containsKey(serviceUUID) && subscriptions.get(serviceUUID).contains(characteristicUUID);

                if (subscribed) {
                    CharacteristicWrapper characteristicWrapper = characteristicEntry.getValue();
                    BluetoothGattCharacteristic characteristic = characteristicWrapper.getCharacteristic();
                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

                    // first of all, read descriptors
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        device.readDescriptor(serviceUUID, characteristicWrapper, descriptor);
                    }

                    // Set initial value
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                        device.readCharacteristic(serviceUUID, characteristicWrapper);
                    }
                }
                // Added for every characteristic, selected or not, so each service contributes
                // about 40 / serviceCount in total.
                addProgress(40 / divider / serviceCount);
            }
        }
        return ActionResult.COMPLETED;
    }
}
