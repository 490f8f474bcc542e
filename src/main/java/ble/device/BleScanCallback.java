package ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects each distinct device once per scan pass and reports it through onDeviceFound. Results
 * arriving while scanning is off are dropped.
 */
abstract class BleScanCallback implements BluetoothAdapter.LeScanCallback, DeviceListener {
    private final List<BleDevice> devices;
    private AtomicBoolean scanning;

    /**
     * Finds the advertised data end point in a ble scan BluetoothDevice record
     * <p>
     * In a ble scan record, advertised data are structured as follows:
     * Advertised data length: 1 byte
     * Advertised data type: 1 byte
     * Advertised data: x bytes
     * ------
     * ..another group
     * ------
     * 0000_0000 end of advertised data
     *
     * @param scanRecord the ble scan bluetooth device record
     * @return the data end point within the byte array record
     */
    private static int findDataEnd(byte[] scanRecord) {
        //scan for data end marker (1 byte filled with zeros)
        int i;
        for (i = 0; i < scanRecord.length; ) {//for each advertised data field
            if (scanRecord[i] == (byte) 0) {//found data end marker
                break;
            } else {//next data field
                // The first byte of each field is its length, not counting itself, so the field
                // spans length + 1 bytes. For example, 0x03 at index 0 moves i to 4. The mask
                // keeps lengths above 127 from going negative.
                i += (scanRecord[i] & 0xFF) + 1;
            }
        }
        // A length that runs past the array leaves i beyond the end, so i is clamped to keep
        // copyOfRange in bounds. An empty record gives 0.
        return Math.min(i, scanRecord.length);//index of data end, actual data end index is i - 1
    }

    BleScanCallback() {
        devices = new ArrayList<>();
        scanning = new AtomicBoolean();
    }

    /**
     * Clears the saved device list
     */
    public void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
    }

    /**
     * Enables handling of scan results
     */
    public void startScanning() {
        scanning.set(true);
    }

    /**
     * Disables handling of scan results and reports the saved devices
     */
    public void stopScanning() {
        scanning.set(false);
        //report saved devices
        synchronized (devices) {
            // Every saved device is reported again here, including ones already reported when
            // first seen.
            for (BleDevice bd : devices) { onDeviceFound(bd); }
        }
    }

    /**
     * Called when a device is found during a LE scan.
     *
     * @param device     the device
     * @param rssi       the RSSI of the device
     * @param scanRecord the raw value
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        //scanner has idle state
        if (!scanning.get()) return;

        //create a trimmed copy of the scanRecord
        byte[] data = Arrays.copyOfRange(scanRecord, 0, findDataEnd(scanRecord));

        //handles already scanned devices
        BleDevice found = null;
        boolean found_flag = false;
        // The lookup and the insert share one lock, so two callbacks for the same device cannot
        // both add it. The new device is reported only after the lock is released.
        synchronized (devices) {
            for (BleDevice bd : devices) {
                if (bd.isSameDevice(device)) {
                    // A known device only has its RSSI refreshed. Its scan data from the first
                    // sighting is kept.
                    bd.updateRssi(rssi);
                    found_flag = true;
                    break;
                }
            }
            if (!found_flag) { //handles new devices
                found = new BleDevice(device, rssi, data);
                devices.add(found);
            }
        }

        //notify the new BleDevice
        if (found != null) { onDeviceFound(found); }
    }

}
