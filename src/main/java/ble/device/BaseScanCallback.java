/*
 * Filters platform scan results through an on/off flag and turns each one into a BleDevice passed
 * to onDeviceFound, which subclasses supply. startScanning opens the gate. flush closes it and
 * then replays the devices held in the list, under the list's lock so that clear cannot run
 * mid-replay.
 */
package ble.device;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class BaseScanCallback extends ScanCallback implements DeviceListener {
    private final List<BleDevice> devices = new ArrayList<>();
    /**
     * Starts false, so results that arrive before startScanning are dropped.
     */
    private AtomicBoolean scanning = new AtomicBoolean();

    public void clear() {
        synchronized (devices) {
            devices.clear();
        }
    }

    public void startScanning() {
        scanning.set(true);
    }

    public void flush() {
        scanning.set(false);
        synchronized (devices) {
            for (BleDevice d : devices) {
                onDeviceFound(d);
            }
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if (!scanning.get()) {
            return;
        }
        // A missing scan record becomes an empty array, so pattern matching never receives null
        // from this path.
        BleDevice scannedDevice = new BleDevice(result.getDevice(), result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[0]);
        onDeviceFound(scannedDevice);
    }
}
