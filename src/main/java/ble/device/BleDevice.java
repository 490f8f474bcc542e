/*
 * Represents one remote BLE peripheral seen in a scan and drives its GATT session. connect creates
 * a fresh BleGattCallback, wires in the notification, discovery and disconnect handlers, and opens
 * the link. The read, write and descriptor helpers then delegate to that callback, and all but
 * writeCharacteristic wait at most 1500 ms on a new semaphore for the matching event.
 * connectionState goes from DISCONNECTED to CONNECTING in connect, to CONNECTED in markConnected,
 * and back to DISCONNECTED in disconnect. Only the device, RSSI and scan record survive parceling.
 */
package ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BleDevice implements Parcelable {
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;
    public static final Creator<BleDevice> CREATOR = new BleDeviceCreator();
    /**
     * Two-level maps keyed by service UUID, then characteristic UUID; each characteristic holds at
     * most one codec, and writers lock on the outer map.
     */
    final HashMap<UUID, HashMap<UUID, ValueCodec>> characteristicCallbacks = new HashMap<>();
    final HashMap<UUID, HashMap<UUID, ValueCodec>> notifyCallbacks = new HashMap<>();
    private final BluetoothDevice bluetoothDevice;
    private byte[] scanRecord;
    private int rssi;
    /**
     * Not parceled, so a device rebuilt from a Parcel has a null lastSeen.
     */
    private Date lastSeen;
    BluetoothGatt gatt;
    GattConnectedListener connectedListener;
    DisconnectListener disconnectListener;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private BleGattCallback gattCallback;
    private ConnectionStateListener stateListener;

    BleDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.lastSeen = new Date();
    }

    /**
     * Must read fields in the exact order writeToParcel writes them: device, RSSI, then scan
     * record.
     */
    protected BleDevice(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    public int writeCharacteristic(UUID serviceUuid, UUID charUuid, byte[] value) {
        // Blocks with no timeout until the write is reported. It returns the GATT status, or -1
        // when the characteristic is unknown or the write is refused. It needs a prior connect and
        // service discovery, since gattCallback and its characteristic map both start out null.
        return gattCallback.writeCharacteristic(gatt, serviceUuid, charUuid, value);
    }

    public void disconnect() {
        try {
            Semaphore s = new Semaphore(0);

            // One-element array, so the listener object can set the flag that this method reads
            // after gatt.disconnect returns.
            final boolean[] disconnected = {false};
            // Installed before gatt.disconnect so that a disconnect reported during the call is
            // not missed; the releaser is handed the previous listener.
            setDisconnectListener(new DisconnectReleaser(this, disconnected, s, disconnectListener));
            if (connectionState != ConnectionState.DISCONNECTED && gatt != null) {
                gatt.disconnect();
                // Skips the wait when the flag is already set; otherwise waits at most 1500 ms.
                if (!disconnected[0]){
                    s.tryAcquire(1500L, TIMEOUT_UNIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception or a timed-out wait, so the device always ends up
            // DISCONNECTED.
            connectionState = ConnectionState.DISCONNECTED;
        }
    }

    void updateRssi(int rssi) {
        // Smooths the reading by averaging it with the stored value. Integer division truncates
        // toward zero: stored -61 and new -80 give -141/2 = -70.
        this.rssi = (this.rssi + rssi) / 2;
    }

    public void connect(Context ctx) {
        // Listeners hear CONNECTING before connectGatt is called.
        this.connectionState = ConnectionState.CONNECTING;
        notifyConnectionState();
        // A new callback per connection, so characteristics and listeners registered on an earlier
        // connection are dropped.
        this.gattCallback = new BleGattCallback();
        this.gattCallback.setChangeListener(new NotificationDispatcher(this));
        this.gattCallback.setServicesDiscoveredListener(new ConnectHandler(this));
        this.gattCallback.setDisconnectListener(new DisconnectHandler(this));
        // autoConnect is false, which asks for a direct connection attempt.
        this.gatt = getDevice().connectGatt(ctx, false, this.gattCallback);
    }

    public void setGattConnectedListener(GattConnectedListener l) {
        connectedListener = l;
    }

    public void setStateListener(ConnectionStateListener l) {
        this.stateListener = l;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * All three listeners are attached before execute, so none can miss an early event; the
     * operation receives this device as its only argument.
     */
    public void enqueueCharacteristicOp(GattTask operation, GattTask.CompleteListener completeListener, GattTask.ProgressListener progressListener, GattTask.NotifyListener notifyListener) {
        operation.setCompleteListener(completeListener);
        operation.setProgressListener(progressListener);
        operation.setNotifyListener(notifyListener);
        operation.execute(new BleDevice[]{this});
    }

    public void enqueueCharacteristicOp(ResultGattTask operation, ResultGattTask.ResultListener resultListener, GattTask.ProgressListener progressListener, GattTask.NotifyListener notifyListener) {
        operation.setResultListener(resultListener);
        operation.setProgressListener(progressListener);
        operation.setNotifyListener(notifyListener);
        operation.execute(new BleDevice[]{this});
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void readCharacteristic(UUID serviceUuid, CharacteristicWrapper notifyChar) {
        Semaphore s = new Semaphore(0);

        CharacteristicChangeReleaser callback = new CharacteristicChangeReleaser(this, s);
        // Registered as the characteristic's notify callback, because onCharacteristicRead routes
        // the read value through that map.
        gattCallback.setNotifyCallback(serviceUuid, notifyChar.getUuid(), callback);
        gattCallback.readCharacteristic(gatt, serviceUuid, notifyChar.getUuid());
        try {
            // Waits at most 1500 ms; on timeout the method returns with no signal to the caller.
            s.tryAcquire(1500L, TIMEOUT_UNIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistered after the wait whether or not the value arrived, so later notifications do
        // not reach this releaser.
        gattCallback.removeNotifyCallback(serviceUuid, notifyChar.getUuid(), callback);
    }

    public void readDescriptor(UUID serviceUuid, CharacteristicWrapper wrapper, BluetoothGattDescriptor descriptor) {
        Semaphore s = new Semaphore(0);
        DescriptorReadReleaser callback = new DescriptorReadReleaser(this, wrapper, descriptor, s);
        // Keyed by the wrapped characteristic's UUID, which matches how handleDescriptorUpdate
        // looks up listeners when a descriptor read is reported.
        gattCallback.setSubscriptionCallback(serviceUuid, wrapper.getCharacteristic().getUuid(), callback);
        // With no GATT handle nothing is read and the method returns at once.
        if (gatt != null) {
            gatt.readDescriptor(descriptor);
            try {
                s.tryAcquire(1500L, TIMEOUT_UNIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any listener already stored for the same service and characteristic.
     */
    public void addNotifyListener(UUID service, UUID characteristic, ValueCodec<byte[]> l) {
        synchronized (notifyCallbacks) {
            if (!notifyCallbacks.containsKey(service)) {
                notifyCallbacks.put(service, new HashMap<>());
            }
            HashMap<UUID, ValueCodec> characteristics = notifyCallbacks.get(service);
            if (characteristics.containsKey(characteristic)) {
                characteristics.remove(characteristic);
            }
            characteristics.put(characteristic, l);
        }
    }

    boolean isSameDevice(BluetoothDevice other) {
        // Devices match by hardware address only; other must be non-null.
        return bluetoothDevice.getAddress().equals(other.getAddress());
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * @param serviceUuid   uuid of the service containing the descriptor
     * @param notifyChar    containing the descriptor to write
     */
    public void writeDescriptor(UUID serviceUuid, CharacteristicWrapper notifyChar) {
        Semaphore s = new Semaphore(0);
        BluetoothGattDescriptor descriptor = notifyChar.getNotifyDescriptor();
        // Returns without waiting when the characteristic has no subscribable descriptor.
        if (notifyChar.getNotifyState() == BleGattCallback.SubscriptionState.NOT_AVAILABLE
                || descriptor == null) {
            return;
        }
        DescriptorWriteWaiter waiter = new DescriptorWriteWaiter(this, notifyChar, descriptor, s);
        // Registered before any descriptor write so that the resulting onDescriptorWrite finds the
        // waiter.
        gattCallback.setSubscriptionCallback(serviceUuid, notifyChar.getUuid(), waiter);
        // Turns on local notification and writes the combined notify-and-indicate value to the
        // configuration descriptor. The service UUID here comes from the characteristic itself.
        gattCallback.setNotification(gatt, notifyChar.getCharacteristic().getService().getUuid(), notifyChar.getUuid(), true);
        gatt.writeDescriptor(descriptor);
        try {
            // Waits at most 1500 ms for the descriptor write to be reported.
            s.tryAcquire(1500L, TIMEOUT_UNIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addValueListener(UUID serviceUuid, UUID characteristicUuid, ValueCodec l) {
        synchronized (characteristicCallbacks) {
            if (!characteristicCallbacks.containsKey(serviceUuid)) {
                characteristicCallbacks.put(serviceUuid, new HashMap<>());
            }
            HashMap<UUID, ValueCodec> characteristics = characteristicCallbacks.get(serviceUuid);
            if (characteristics.containsKey(characteristicUuid)) {
                characteristics.remove(characteristicUuid);
            }
            characteristics.put(characteristicUuid, l);
        }
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HashMap<UUID, HashMap<UUID, CharacteristicWrapper>> getServices() {
        // Null until services have been discovered on the current connection.
        return gattCallback.getCharacteristics();
    }

    public int getRssi() {
        return rssi;
    }

    void notifyConnectionState() {
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(connectionState);
        }
    }

    public void markConnected() {
        // Only a connection in progress may be marked connected; a second call finds CONNECTED and
        // throws.
        if( connectionState != ConnectionState.CONNECTING){
            throw  new IllegalStateException("Ths device is not awaiting connection completion Current STATE:" + connectionState);
        }
        connectionState = ConnectionState.CONNECTED;
    }

    @Override
    public String toString() {
        return "ScannedDevice{" +
                "rssi=" + rssi +
                ", bluetoothDevice=" + bluetoothDevice +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }

    public interface DisconnectListener {
        void onDisconnected(BluetoothGatt gatt);
    }

    public interface GattConnectedListener {
        void onConnected(BluetoothGatt gatt);
    }

    public interface ConnectionStateListener {
        void onStateChanged(ConnectionState state);
    }

    public enum ConnectionState {
        DISCONNECTED, READING_VALUES, CONNECTED, CONNECTING
    }
}
