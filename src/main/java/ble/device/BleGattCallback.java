/*
 * Receives every GATT event for one connection and routes it to listeners held in
 * service-to-characteristic maps. After a successful connect it discovers services, retrying
 * failed discovery, and builds the CharacteristicWrapper map that every read, write and
 * subscription helper looks up. Those helpers do nothing for unknown UUIDs. Reads and
 * notifications go to the characteristic's value listener and then to the global ChangeListener,
 * and writes also reach a write listener. Descriptor reads and writes become a SubscriptionState,
 * which is stored on the wrapper and passed to its listener. A disconnect closes the GATT handle
 * and tells the disconnect listener.
 */
package ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;

class BleGattCallback extends BluetoothGattCallback {
    /**
     * The standard client characteristic configuration descriptor, whose value turns notifications
     * and indications on or off.
     */
    protected static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Bytewise OR of the enable-notification and enable-indication values, so a single descriptor
     * write asks for both.
     */
    private static final byte[] NOTIFY_AND_INDICATE_VALUE = new byte[]{
            (byte) (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0] | BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0]),
            (byte) (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[1] | BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[1])};
    /**
     * Each map keeps one listener per service and characteristic; a later registration replaces
     * the earlier one.
     */
    private final HashMap<UUID, HashMap<UUID, ValueChangeListener>> notifyCallbacks = new HashMap<>();
    private final HashMap<UUID, HashMap<UUID, SubscriptionListener>> subscriptionCallbacks = new HashMap<>();
    private final HashMap<UUID, HashMap<UUID, WriteCompleteListener>> writeCallbacks = new HashMap<>();
    private ServicesDiscoveredListener servicesListener = null;
    private DisconnectListener disconnectListener = null;
    /**
     * Null until the first onServicesDiscovered, so lookups before then throw a
     * NullPointerException.
     */
    private HashMap<UUID, HashMap<UUID, CharacteristicWrapper>> characteristics = null;
    /**
     * Counts failed discoveries; reset when a connection succeeds.
     */
    private int discoveryRetries = 0;
    private long connectTime;
    private ChangeListener changeListener;

    private void notifyValueChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The characteristic's own listener runs first, then the catch-all ChangeListener; both
        // get the value the characteristic currently holds.
        if (notifyCallbacks.containsKey(characteristic.getService().getUuid())) {
            HashMap<UUID, ValueChangeListener> characteristicListener = notifyCallbacks.get(characteristic.getService().getUuid());
            if (characteristicListener.containsKey(characteristic.getUuid())) {
                characteristicListener.get(characteristic.getUuid()).onValueChanged(gatt, characteristic.getValue());
            }
        }
        if (changeListener != null) {
            changeListener.onChange(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        }
    }

    private void writeNotificationDescriptor(BluetoothGatt gatt, UUID service, UUID character, byte[] descriptorValue) {
        // For an unknown service or characteristic nothing is written, and no descriptor callback
        // will follow.
        if (!characteristics.containsKey(service)) {
            return;
        }
        HashMap<UUID, CharacteristicWrapper> c = characteristics.get(service);
        if (c == null || !c.containsKey(character)) {
            return;
        }

        BluetoothGattCharacteristic characteristic = c.get(character).getCharacteristic();
        // Local notification delivery is enabled for any value other than the disable value, so
        // the notify, indicate and combined values all turn it on.
        gatt.setCharacteristicNotification(characteristic, !Arrays.equals(descriptorValue, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(descriptorValue);
        gatt.writeDescriptor(descriptor);
    }

    public final int writeCharacteristic(BluetoothGatt gatt, UUID service, UUID charUuid, byte[] value) {
        Semaphore semaphore = new Semaphore(0);
        // An array cell lets WriteCallback hand the status back to this frame; -1 remains the
        // result when no write takes place.
        int[] result = new int[]{-1};
        // An unknown service or characteristic returns -1 at once without waiting.
        if (characteristics.containsKey(service)) {
            HashMap<UUID, CharacteristicWrapper> c = characteristics.get(service);
            if (c != null && c.containsKey(charUuid)) {
                BluetoothGattCharacteristic characteristic = c.get(charUuid).getCharacteristic();
                characteristic.setValue(value);
                // the callback stores the write status and releases the semaphore
                setWriteCallback(service, charUuid, new WriteCallback(this, semaphore, result));
                if (!gatt.writeCharacteristic(characteristic)) {
                    semaphore.release(); // refused: no callback will come, the result stays -1
                }
                try {
                    // Waits with no timeout; only onCharacteristicWrite or the refusal path above
                    // releases it.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result[0];
    }

    public final HashMap<UUID, HashMap<UUID, CharacteristicWrapper>> getCharacteristics() {
        return characteristics;
    }

    /**
     * Maps the descriptor's value to a SubscriptionState only when a subscription listener is
     * registered for its characteristic; otherwise the event is dropped and the wrapper is not
     * updated.
     */
    void handleDescriptorUpdate(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        if (subscriptionCallbacks.containsKey(characteristic.getService().getUuid())) {
            HashMap<UUID, SubscriptionListener> serviceListeners = subscriptionCallbacks.get(characteristic.getService().getUuid());
            if (serviceListeners.containsKey(characteristic.getUuid())) {
                SubscriptionState state = SubscriptionState.NOT_SUBSCRIBED;
                // A null value counts as not subscribed.
                if (descriptor.getValue() == null) {
                    state = SubscriptionState.NOT_SUBSCRIBED;
                } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    state = SubscriptionState.SUBSCRIBED_TO_NOTIFY;
                } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                    state = SubscriptionState.SUBSCRIBED_TO_INDICATE;
                } else if (descriptor.getValue()[0] == (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0] | BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0])) {
                    state = SubscriptionState.SUBSCRIBED_TO_NOTIFY_AND_INDICATE;
                }
                if (characteristics.containsKey(characteristic.getService().getUuid())) {
                    HashMap<UUID, CharacteristicWrapper> c = characteristics.get(characteristic.getService().getUuid());
                    if (c.containsKey(characteristic.getUuid())) {
                        // The wrapper is updated before the listener runs, so the listener already
                        // sees the new state on the wrapper.
                        c.get(characteristic.getUuid()).setNotifyState(state);
                    }
                }
                serviceListeners.get(characteristic.getUuid()).onSubscriptionChanged(gatt, state);
            }
        }
    }

    public final void readCharacteristic(BluetoothGatt gatt, UUID service, UUID charUuid) {
        if (characteristics.containsKey(service)) {
            HashMap<UUID, CharacteristicWrapper> c = characteristics.get(service);
            if (c != null && c.containsKey(charUuid)) {
                BluetoothGattCharacteristic characteristic = c.get(charUuid).getCharacteristic();
                // Does nothing without a handle; the value arrives later through
                // onCharacteristicRead.
                if (gatt != null)
                    gatt.readCharacteristic(characteristic);
            }
        }
    }

    void setNotification(BluetoothGatt gatt, UUID service, UUID characteristic, boolean active) {
        // true writes the combined notify-and-indicate value; false writes the disable value and
        // turns local notification off.
        writeNotificationDescriptor(gatt, service, characteristic, active ? NOTIFY_AND_INDICATE_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public void setChangeListener(ChangeListener l) {
        changeListener = l;
    }

    public final void setServicesDiscoveredListener(ServicesDiscoveredListener l) {
        servicesListener = l;
    }

    public final void setDisconnectListener(DisconnectListener l) {
        disconnectListener = l;
    }

    public final void setSubscriptionCallback(UUID service, UUID characteristic, SubscriptionListener l) {
        HashMap<UUID, SubscriptionListener> serviceListener = null;
        // Each service's inner map is created on first use.
        if (subscriptionCallbacks.containsKey(service))
            serviceListener = subscriptionCallbacks.get(service);
        if (serviceListener == null) {
            serviceListener = new HashMap<>();
            subscriptionCallbacks.put(service, serviceListener);
        }
        serviceListener.put(characteristic, l);
    }

    void removeNotifyCallback(UUID service, UUID chara, ValueChangeListener callback) {
        if (notifyCallbacks.containsKey(service)) {
            HashMap<UUID, ValueChangeListener> ch = notifyCallbacks.get(service);
            // Removes whatever listener is stored for the characteristic; the callback argument is
            // not compared.
            if (ch.containsKey(chara))
                ch.remove(chara);
        }
    }

    public final void setWriteCallback(UUID service, UUID chara, WriteCompleteListener l) {
        HashMap<UUID, WriteCompleteListener> ch = null;
        if (writeCallbacks.containsKey(service))
            ch = writeCallbacks.get(service);
        if (ch == null) {
            ch = new HashMap<>();
            writeCallbacks.put(service, ch);
        }
        ch.put(chara, l);
    }

    public final void setNotifyCallback(UUID service, UUID chara, ValueChangeListener l) {
        HashMap<UUID, ValueChangeListener> ch = null;
        if (notifyCallbacks.containsKey(service)) {
            ch = notifyCallbacks.get(service);
        }
        if (ch == null) {
            ch = new HashMap<>();
            notifyCallbacks.put(service, ch);
        }
        ch.put(chara, l);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications and read results take the same path, so value listeners cannot tell them
        // apart.
        this.notifyValueChanged(gatt, characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        this.notifyValueChanged(gatt, characteristic);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // The value listener sees the written value first. The write listener then gets the
        // status, which for WriteCallback releases the waiting writeCharacteristic.
        if (notifyCallbacks.containsKey(characteristic.getService().getUuid())) {
            HashMap<UUID, ValueChangeListener> characteristicListener = notifyCallbacks.get(characteristic.getService().getUuid());
            if (characteristicListener.containsKey(characteristic.getUuid())) {
                characteristicListener.get(characteristic.getUuid()).onValueChanged(gatt, characteristic.getValue());
            }
        }
        if (writeCallbacks.containsKey(characteristic.getService().getUuid())) {
            HashMap<UUID, WriteCompleteListener> characteristicListener = writeCallbacks.get(characteristic.getService().getUuid());
            if (characteristicListener.containsKey(characteristic.getUuid())) {
                characteristicListener.get(characteristic.getUuid()).onWriteComplete(gatt, status);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connectTime = System.currentTimeMillis();
            // Discovery starts only on a successful connection. A failed one is torn down, which
            // is later reported as STATE_DISCONNECTED and runs the branch below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
                // Reset so that each new connection gets fresh discovery retries.
                discoveryRetries = 0;
            } else {
                gatt.disconnect();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (connectTime > 0) {
                String string = "Disconnected conn time: '" + (System.currentTimeMillis() - connectTime) + "'ms";
            }
            // The handle is closed before the listener runs, so the listener cannot issue further
            // operations on it.
            gatt.close();
            // Copied to a local so that a concurrent setDisconnectListener cannot swap it between
            // the null check and the call.
            DisconnectListener listener = disconnectListener;
            if (listener != null) {
                listener.onDisconnected(gatt);
            }
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        handleDescriptorUpdate(gatt, descriptor);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        handleDescriptorUpdate(gatt, descriptor);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Replaced on every discovery result, so a failed attempt leaves an empty map and earlier
        // characteristics are gone.
        characteristics = new HashMap<>();

        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Retry discovery up to twice, in this case waiting 1ms between attempts
            if (discoveryRetries++ < 2) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gatt.discoverServices();
            } else {
                gatt.disconnect();
                gatt.close();
                // closed at once, so no disconnect callback will come: tell the listener here
                DisconnectListener listener = disconnectListener;
                if (listener != null) {
                    listener.onDisconnected(gatt);
                }
            }
            return;
        } else {
            try {
                // On success the callback thread pauses one second before reading the service
                // list.
                Thread.sleep(1000L);
            } catch (Exception e) {
                // Ignore errors here
            }
        }
        // Every discovered characteristic is wrapped once; if a characteristic UUID repeats within
        // a service, only the last one is kept.
        for (BluetoothGattService service : gatt.getServices()) {
            HashMap<UUID, CharacteristicWrapper> chars = new HashMap<>();
            for (BluetoothGattCharacteristic charac : service.getCharacteristics()) {
                chars.put(charac.getUuid(), new CharacteristicWrapper(charac));
            }
            characteristics.put(service.getUuid(), chars);
        }
        // The listener runs after the map is complete, so it can use getCharacteristics at once.
        ServicesDiscoveredListener listener = servicesListener;
        if (listener != null) {
            listener.onServicesDiscovered(gatt);
        }
    }

    enum SubscriptionState {
        NOT_SUBSCRIBED, SUBSCRIBED_TO_NOTIFY, SUBSCRIBED_TO_INDICATE, SUBSCRIBED_TO_NOTIFY_AND_INDICATE, NOT_AVAILABLE
    }

    interface WriteCompleteListener {
        void onWriteComplete(BluetoothGatt gatt, int status);
    }

    interface ValueChangeListener {
        void onValueChanged(BluetoothGatt gatt, byte[] newValue);
    }

    interface ServicesDiscoveredListener {
        void onServicesDiscovered(BluetoothGatt gatt);
    }

    interface SubscriptionListener {
        void onSubscriptionChanged(BluetoothGatt gatt, SubscriptionState newState);
    }

    interface DisconnectListener {
        void onDisconnected(BluetoothGatt gatt);
    }

    interface ChangeListener {
        void onChange(UUID serviceUid, UUID charUid, byte[] value);
    }
}
