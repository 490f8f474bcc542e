/*
 * Wraps one GATT characteristic and caches what its descriptors report: a permissions value, and
 * the notify/indicate subscription state together with the client config descriptor that controls
 * it. The constructor seeds permissions from the characteristic. updateFromDescriptor later
 * overwrites either cached value as descriptors are read or written, and setNotifyState lets other
 * code record a state directly.
 */
package ble.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth GATT Characteristic wrapper class
 */
public class CharacteristicWrapper {
    protected static final UUID USER_DESCRIPTION_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    protected static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BluetoothGattCharacteristic characteristic;
    private int permissions;
    /**
     * Stays NOT_AVAILABLE until a descriptor with CLIENT_CONFIG_UUID is passed to
     * updateFromDescriptor.
     */
    private BleGattCallback.SubscriptionState notifyState = BleGattCallback.SubscriptionState.NOT_AVAILABLE;
    private BluetoothGattDescriptor notifyDescriptor = null;

    CharacteristicWrapper(final BluetoothGattCharacteristic ch) {
        this.characteristic = ch;
        this.permissions = ch.getPermissions();
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    void updateFromDescriptor(BluetoothGattDescriptor descriptor) {
        try {
            //get user description
            if (descriptor.getUuid().equals(USER_DESCRIPTION_UUID)) {
                byte[] uinfo = descriptor.getValue();
                // Takes only the first byte of the value; a null or empty value throws, the catch
                // below prints it, and permissions keeps its prior value.
                permissions = uinfo[0];
            } else if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {
                notifyDescriptor = descriptor;
                // A null value means the descriptor has not been read yet and is treated as not
                // subscribed; a value equal to neither enable constant, such as the disable value,
                // leaves notifyState unchanged.
                if (descriptor.getValue() == null) {
                    notifyState = BleGattCallback.SubscriptionState.NOT_SUBSCRIBED;
                } else {
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notifyState = BleGattCallback.SubscriptionState.SUBSCRIBED_TO_NOTIFY;
                    } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                        notifyState = BleGattCallback.SubscriptionState.SUBSCRIBED_TO_INDICATE;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setNotifyState(BleGattCallback.SubscriptionState state) {
        notifyState = state;
    }

    public BluetoothGattDescriptor getNotifyDescriptor() {
        return notifyDescriptor;
    }

    BleGattCallback.SubscriptionState getNotifyState() {
        return notifyState;
    }

    /**
     * Gets the max characteristic length for read/write operations
     * @return the max length
     */
    public int getMaxLength() {
        // Fixed at 255 for every characteristic.
        return 255;
    }

    /**
     * Gets the characteristic UUID
     * @return UUID
     */
    public UUID getUuid() {
        return characteristic.getUuid();
    }
}
