/*
 * Walks every discovered service and characteristic of a device, reporting progress as it goes.
 * For each selected characteristic it reads all descriptors and then calls writeDescriptor.
 * Nothing is awaited here, so the result is COMPLETED once the loop ends.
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

public class EnableIndicationsAction extends BleAction {

    private static final TimeUnit SECONDS_UNIT = TimeUnit.SECONDS;
    /**
     * Null selects every characteristic; otherwise the map gives, for each service, the
     * characteristics wanted under it.
     */
    private final HashMap<UUID, List<UUID>> subscriptions;
    private int progress;

    public EnableIndicationsAction(BleDevice device) {
        super(device, 20);
        this.subscriptions = null;
    }

    public EnableIndicationsAction(BleDevice device, UUID serviceId, UUID characteristicId) {
        super(device, 20);
        this.subscriptions = new HashMap<>();
        List<UUID> characteristicIds = new ArrayList<>();
        characteristicIds.add(characteristicId);
        subscriptions.put(serviceId, characteristicIds);
    }

    /**
     * progress is an int clamped to at most the weight 20, so the reported value runs from 0 to
     * 100.
     */
    private void addProgress(float progressPack) {
        this.progress += Math.round(progressPack);
        if (this.progress > 20) {
            this.progress = 20;
        }
        // Example: 2 services of 4 characteristics give shares of 2.5, each rounded to 3. The
        // total reaches 21 after seven shares, is held at 20, and is reported as 100.
        this.reportProgress(Math.round((this.progress / 20f) * 100));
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
                        // All descriptors are read before the descriptor write that follows.
                        device.readDescriptor(serviceUUID, characteristicWrapper, descriptor);
                    }
                    device.writeDescriptor(serviceUUID, characteristicWrapper);
                }
                // Added for every characteristic, selected or not, so each service contributes
                // about 20 / serviceCount in total.
                addProgress(20 / divider / serviceCount);
            }
        }
        return ActionResult.COMPLETED;
    }
}
