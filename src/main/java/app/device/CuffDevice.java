/*
 * Wraps one BLE connection to a cuff. The constructor that takes a BleDevice calls
 * registerCharacteristics at once. That method attaches a handler to each characteristic of
 * interest, plus connected and state listeners, and each one is built with this device. The
 * package-private fields, such as the version strings, lastReading and lastStatus, are what the
 * getters return. An instance restored from a Parcel has no handlers on its connection until
 * reregister or registerCharacteristics is called, because the Parcel constructor only reads
 * fields.
 */
package app.device;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.bed.command.EraseDataController;
import app.bed.command.FileUploadController;
import app.bed.command.ForceSessionStartController;
import app.bed.command.LeftCalibrationController;
import app.bed.command.ProfileListController;
import app.bed.command.RightCalibrationController;
import app.bed.command.StopBothDreamTask;
import app.bed.command.StopDreamTask;
import app.bed.command.StopLeftDreamTask;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;
import app.device.protocol.ProfileReport;
import b.a.a.gatt.DisconnectTask;
import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;
import ble.device.BleDevice;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Parcelable handle for one cuff reached through a BleDevice. Each start, run, read and write
 * method builds one GATT task and enqueues it on the connection. Parceling keeps only the
 * connection, serial number, model name, hardware version and firmware version. Listeners,
 * readings, status, bootloader version and calibration values start fresh after a restore.
 */
public class CuffDevice implements Parcelable {

    /**
     * Required by Parcelable: Android looks up this static field by name to recreate instances.
     */
    public static final Creator<CuffDevice> CREATOR = new DeviceParcelCreator();

    public static final UUID SERVICE_MAIN = UUID.fromString("f2348740-5a80-11e4-86f7-0002a5d5c51b");
    public static final UUID CHARACTERISTIC_SESSIONS = UUID.fromString("b6bab720-5f80-11e4-94d6-0002a5d5c51b");
    public static final UUID CHARACTERISTIC_SOFTWARE_REVISION =
        UUID.fromString("0002A28-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Bluetooth Device Information service (16-bit id 0x180A on the base UUID); the
     * hardware, firmware and software revision handlers are registered under it.
     */
    public static final UUID SERVICE_DEVICE_INFO =
        UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    static final byte[] ADVERTISEMENT_DATA = {
        0x11, 0x07, (byte) 0xdf, (byte) 0xfb, (byte) 0xa7, (byte) 0x80, 0x07, 0x00, 0x41, 0x43, 0x53, 0x45, 0x44, 0x74,
        0x74, 0x61, 0x4d, 0x69
    };
    /**
     * Standard Generic Access service (0x1800); its Device Name characteristic (0x2A00) is
     * registered below.
     */
    static final UUID SERVICE_GENERIC_ACCESS =
        UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC_DEVICE_NAME =
        UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Hardware Revision String (0x2A27); the next constant is the standard Firmware
     * Revision String (0x2A26).
     */
    static final UUID CHARACTERISTIC_HARDWARE_REVISION =
        UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC_FIRMWARE_REVISION =
        UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * registerCharacteristics looks up the pressure and status characteristics under SERVICE_MAIN,
     * not under a service of their own.
     */
    static final UUID CHARACTERISTIC_PRESSURE =
        UUID.fromString("96dcd8c0-5a8a-11e4-b07a-0002a5d5c51b");
    static final UUID CHARACTERISTIC_STATUS =
        UUID.fromString("83e26b60-5a8d-11e4-8a2e-0002a5d5c51b");
    /**
     * The pipe and control characteristics each sit under their own service.
     */
    static final UUID SERVICE_PIPE = UUID.fromString("3dfafd40-90ef-11e4-b4ef-0002a5d5c51b");
    static final UUID CHARACTERISTIC_PIPE = UUID.fromString("def0d9a0-90ee-11e4-8e4a-0002a5d5c51b");
    static final UUID SERVICE_CONTROL = UUID.fromString("f3740520-86bf-11e4-a036-0002a5d5c51b");
    static final UUID CHARACTERISTIC_CONTROL =
        UUID.fromString("0ccd9540-86c0-11e4-9f08-0002a5d5c51b");

    public static UUID SERVICE_CUFF_DATA = UUID.fromString("866f7780-5a90-11e4-bb37-0002a5d5c51b");
    public static UUID CHARACTERISTIC_CUFF_DATA = UUID.fromString("aa40ed00-65c2-11e4-9de0-0002a5d5c51b");

    /**
     * Each slot holds one listener and stays null until set; the setters below replace any earlier
     * listener.
     */
    DoneCallback doneCallback;
    StatusListener statusListener;
    ReadingListener readingListener;
    /**
     * Starts empty rather than null, and is parceled together with the connection.
     */
    String serialNumber = "";
    /**
     * Reads in exactly the order writeToParcel writes: connection, serial number, model name,
     * hardware version, firmware version. Reordering either side shifts every later string into
     * the wrong field. Unlike the BleDevice constructor, this one does not call
     * registerCharacteristics.
     */
    protected CuffDevice(Parcel in) {
        connection = in.readParcelable(BleDevice.class.getClassLoader());
        serialNumber = in.readString();
        modelName = in.readString();
        hardwareVersion = in.readString();
        firmwareVersion = in.readString();
    }

    public interface TubeLayoutListener {
        void onTubeLayout(TubeLayout tubeLayout);
    }

    interface DoneCallback {
        void onDisconnected();
    }
    /**
     * The only handle to the cuff: every command method, isConnected, getAddress and disconnect go
     * through it, and it is the first thing parceled.
     */
    private BleDevice connection;
    boolean ready;
    TubeLayoutListener tubeLayoutListener = null;

    TubeLayout tubeLayout = null;
    ProfileReport lastReading;

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public ProfileReport getLastReading() {
        return lastReading;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public interface TimeListener {
        void onDateTimeChanged(Date date);
    }

    Date timestamp;

    String hardwareVersion = "";
    BleDevice.ConnectionState connectionState;

    String modelName = "";

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBootloaderVersion() {
        return bootloaderVersion;
    }

    String firmwareVersion = "";
    String bootloaderVersion = "";
    /**
     * Holds the same array last passed to writeLeftCalibration, not a copy. It is set before the
     * write is queued, so it keeps the requested bytes even if the write later fails.
     */
    private byte[] leftCalibration = new byte[2];
    private byte[] rightCalibration = new byte[2];

    public enum TubeLayout {
        TWO_6_TUBE_SIDES, ONE_12_TUBE_SIDE
    }

    public interface ReadingListener {
        void onReading(ProfileReport report);
    }

    public interface StatusListener {
        void onStatus(CuffStatus status);
    }

    CuffStatus lastStatus;
    TimeListener timeListener;

    /**
     * Handlers are registered here, so values that arrive after construction already reach this
     * instance.
     */
    CuffDevice(BleDevice connection) {
        this.connection = connection;
        registerCharacteristics();
    }
    /**
     * Compares dotted versions part by part, starting with the major part. A higher firmware part
     * returns true at once, an equal part moves on to the next, and a lower one falls through to
     * false. Only the third part accepts equality. For example, firmware 2.1.5 against 2.1.3 goes
     * through 2=2, then 1=1, then 5>=3, and returns true. Firmware 3.0.0 against 2.9.9 returns
     * true at the major part.
     */
    public boolean isFirmwareAtLeast(String version) {
        if (firmwareVersion == null || firmwareVersion.isEmpty()) {
            return false;
        }

        // A non-numeric part makes parseInt throw NumberFormatException. The empty default (no
        // revision read yet) returns false above.
        String[] myvers = firmwareVersion.split("\\.");
        String[] newvers = version.split("\\.");

        if (newvers.length > 0 && myvers.length > 0) {
            int v1 = Integer.parseInt(newvers[0]);
            int v2 = Integer.parseInt(myvers[0]);
            if (v2 > v1) {
                return true;
            }

            if (v1 == v2) {
                if (newvers.length > 1 && myvers.length > 1) {
                    v1 = Integer.parseInt(newvers[1]);
                    v2 = Integer.parseInt(myvers[1]);
                    if (v2 > v1) {
                        return true;
                    }

                    if (v1 == v2) {
                        if (newvers.length > 2 && myvers.length > 2) {
                            v1 = Integer.parseInt(newvers[2]);
                            v2 = Integer.parseInt(myvers[2]);

                            if (v2 >= v1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void startPairing(Activity activity, GattTask.CompleteListener listener) {
        startPairingWithCallbacks(activity, listener, null, null);
    }

    /**
     * Enqueues a DisconnectTask with all three listeners, so it goes through
     * enqueueCharacteristicOp like the other commands instead of calling connection.disconnect().
     * startSimpleTask and disconnect(Activity, listener) both end here.
     */
    public void startTask(Activity activity,
        GattTask.CompleteListener listener, GattTask.ProgressListener progressListener,
        GattTask.NotifyListener notifyListener) {

        DisconnectTask task = new DisconnectTask(activity);
        connection.enqueueCharacteristicOp(task, listener, progressListener, notifyListener);
    }

    public void startSimpleTask(Activity activity, GattTask.CompleteListener listener) {
        startTask(activity, listener, null, null);
    }

    public void startClockSync(Activity activity, GattTask.CompleteListener listener,
        GattTask.ProgressListener progressListener) {
        // ClockSyncTask is given this device as well as the activity; no notify listener is
        // passed.
        ClockSyncTask task = new ClockSyncTask(this, activity);
        connection.enqueueCharacteristicOp(task, listener, progressListener, null);
    }

    public void startPairingWithCallbacks(Activity activity,
        GattTask.CompleteListener listener, GattTask.ProgressListener progressListener,
        GattTask.NotifyListener notifyListener) {
        // PairingTasks connects and then enables notifications and indications. startPairing and
        // the runTask/connect aliases reach this with null progress and notify listeners.
        PairingTasks task = new PairingTasks(activity);
        connection.enqueueCharacteristicOp(task, listener, progressListener, notifyListener);
    }

    /**
     * The stop listener goes in as the completion listener. This method and the other run methods
     * pass no progress or notify listener.
     */
    public void runStopTask(Activity activity, StopDreamTask.StopListener stopListener) {
        StopDreamTask task = new StopDreamTask(activity);
        connection.enqueueCharacteristicOp(task, stopListener, null, null);
    }

    public void runForceSessionStartTask(Activity activity,
        ForceSessionStartController.ForceSessionStartCallback listener) {
        ForceSessionStartController task = new ForceSessionStartController(activity);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void runProfileListTask(Activity activity, ProfileListController.ProfileListCallback listener) {
        ProfileListController task = new ProfileListController(activity, this);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void runEraseTask(Activity activity, EraseDataController.EraseDataCallback listener) {
        EraseDataController task = new EraseDataController(activity);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void runStopBothTask(Activity activity, StopBothDreamTask.StopBothCallback listener) {
        StopBothDreamTask task = new StopBothDreamTask(activity);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void runStopLeftTask(Activity activity, StopLeftDreamTask.StopLeftCallback listener) {
        StopLeftDreamTask task = new StopLeftDreamTask(activity);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void uploadFirmware(Activity activity, File fileToUpload, ResultGattTask.ResultListener listener,
        GattTask.ProgressListener progressListener) {
        // The upload task receives this device. The caller's result listener is wrapped in a
        // CallbackForwarder bound to this device instead of being passed directly, while the
        // progress listener is passed as given.
        FileUploadController task = new FileUploadController(activity, fileToUpload, this);
        connection.enqueueCharacteristicOp(task, new CallbackForwarder(this, listener),
            progressListener, null);
    }

    public void writeLeftCalibration(Activity activity, byte[] value,
        LeftCalibrationController.LeftCalibrationCallback listener) {
        leftCalibration = value;
        LeftCalibrationController task = new LeftCalibrationController(activity, value);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void writeRightCalibration(Activity activity, byte[] value,
        RightCalibrationController.RightCalibrationCallback listener) {
        // Same pattern as the left side: the field is set to the caller's array before the write
        // is queued.
        rightCalibration = value;
        RightCalibrationController task = new RightCalibrationController(activity, value);
        connection.enqueueCharacteristicOp(task, listener, null, null);
    }

    public void readPressures(Activity activity, PressureValue[] pressures,
        ResultGattTask.ResultListener<ProfileReport> listener, GattTask.ProgressListener progressListener,
        GattTask.NotifyListener notifyListener) {
        // Same as readPressuresWithMode with a null PersonMode.
        readPressuresWithMode(activity, pressures, null, listener, progressListener, notifyListener);
    }
    public void readPressuresWithMode(Activity activity, PressureValue[] pressures,
        PersonMode personMode, ResultGattTask.ResultListener<ProfileReport> listener,
        GattTask.ProgressListener progressListener, GattTask.NotifyListener notifyListener) {
        // Session gets this device, the pressures to request and the mode. The result listener is
        // wrapped in a SessionCallbackForwarder bound to this device.
        Session task = new Session(activity, this, pressures, personMode);
        connection.enqueueCharacteristicOp(task, new SessionCallbackForwarder(this, listener),
            progressListener, notifyListener);
    }

    public CuffStatus getLastStatus() {
        return lastStatus;
    }

    public String getAddress() {
        return connection.getDevice().getAddress();
    }

    public enum PersonMode {
        ONE_PERSON_ONE_SIDE, ONE_PERSON_TWO_SIDES, TWO_PERSONS_TWO_SIDES

    }

    /**
     * Binds a GATT-connected listener, one value handler per characteristic and a state listener,
     * each constructed with this device, so callbacks from the connection reach this instance. It
     * runs from the BleDevice constructor and from reregister.
     */
    public void registerCharacteristics() {
        connection.setGattConnectedListener(new NoOpConnectionListener(this));
        connection.addValueListener(SERVICE_GENERIC_ACCESS, CHARACTERISTIC_DEVICE_NAME,
            new NoOpStringListener(this));
        connection.addValueListener(SERVICE_DEVICE_INFO, CHARACTERISTIC_HARDWARE_REVISION,
            new ModelNameListener(this));

        connection.addValueListener(SERVICE_DEVICE_INFO, CHARACTERISTIC_FIRMWARE_REVISION,
            new HardwareVersionListener(this));
        connection.addValueListener(SERVICE_DEVICE_INFO, CHARACTERISTIC_SOFTWARE_REVISION,
            new FirmwareAndBootloaderListener(this));

        connection.addValueListener(SERVICE_CUFF_DATA, CHARACTERISTIC_CUFF_DATA, new NoOpMessageHandler(this));
        connection.addValueListener(SERVICE_MAIN, CHARACTERISTIC_PRESSURE, new ReadingHandler(this));
        connection.addValueListener(SERVICE_MAIN, CHARACTERISTIC_STATUS, new StatusHandler(this));

        connection.addValueListener(SERVICE_MAIN, CHARACTERISTIC_SESSIONS, new NoOpStringHandler(this));
        connection.addValueListener(SERVICE_PIPE, CHARACTERISTIC_PIPE, new StatusMessageHandler(this));
        connection.addValueListener(SERVICE_CONTROL, CHARACTERISTIC_CONTROL, new DateHandler(this));

        connection.setStateListener(new ConnectionStateListener(this));
    }

    /**
     * Re-attaches this instance's handlers to its connection; a Parcel-restored instance needs
     * this before it receives any values.
     */
    public void reregister(CuffDevice restore) {
        registerCharacteristics();
    }

    public boolean isConnected() {
        // Any state other than DISCONNECTED counts as connected.
        return connection.getConnectionState()  != BleDevice.ConnectionState.DISCONNECTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order that the Parcel constructor reads.
        dest.writeParcelable(connection, flags);
        dest.writeString(serialNumber);
        dest.writeString(modelName);
        dest.writeString(hardwareVersion);
        dest.writeString(firmwareVersion);
    }

    public void setReadingListener(ReadingListener readingListener) {
        this.readingListener = readingListener;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Disconnects at once, on the calling thread (BleDevice.disconnect waits up to 1.5 s).
     */
    public void disconnect() {
        connection.disconnect();
    }

    // The screens call the tasks above under these names as well.

    public String getMacAddress() { return getAddress(); }
    /**
     * There is one status slot and one reading slot, so each of these aliases replaces whatever
     * listener of that kind was set before.
     */
    public void setDataListener(StatusListener listener) { setStatusListener(listener); }
    public void setListener(StatusListener listener) { setStatusListener(listener); }
    public void setListener(ReadingListener listener) { setReadingListener(listener); }
    /**
     * Same as disconnect(): the connection is closed directly rather than through a queued task.
     */
    public void prepareFirmwareUpdate() { disconnect(); }
    /**
     * With a plain CompleteListener, runTask and connect both start pairing.
     */
    public void runTask(Activity activity, GattTask.CompleteListener listener) { startPairing(activity, listener); }
    public void connect(Activity activity, GattTask.CompleteListener listener) { startPairing(activity, listener); }
    /**
     * Queues a DisconnectTask, unlike the no-argument disconnect(), which calls the connection
     * directly.
     */
    public void disconnect(Activity activity, GattTask.CompleteListener listener) { startSimpleTask(activity, listener); }
    /**
     * Java picks among the runTask overloads by the listener's static type. A StopListener runs a
     * stop task, for example, while a plain CompleteListener pairs.
     */
    public void runTask(Activity activity, ProfileListController.ProfileListCallback listener) { runProfileListTask(activity, listener); }
    public void runTask(Activity activity, EraseDataController.EraseDataCallback listener) { runEraseTask(activity, listener); }
    public void runTask(Activity activity, StopDreamTask.StopListener listener) { runStopTask(activity, listener); }
    public void runTask(Activity activity, StopLeftDreamTask.StopLeftCallback listener) { runStopLeftTask(activity, listener); }
    public void runTask(Activity activity, StopBothDreamTask.StopBothCallback listener) { runStopBothTask(activity, listener); }
    /**
     * This connect overload forces a session start and does not pair.
     */
    public void connect(Activity activity, ForceSessionStartController.ForceSessionStartCallback listener) { runForceSessionStartTask(activity, listener); }
}
