/*
 * Runs BLE scans that report devices whose advertisement matches a byte pattern. Each start
 * registers its listener under a ScanDataPattern, builds the scan callback for the running API
 * level, and hands it to the shared BleScanManager, which performs the start and stop. The
 * callbacks write into devicesByAddress and read scanCallbacks directly, so both maps are shared
 * with every callback this scanner creates.
 */
package ble.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

public class BleScanner {
    private final Activity activity;
    private final BluetoothManager bluetoothManager;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * ScanDataPattern defines no equals or hashCode, so keys compare by identity and each new
     * pattern adds an entry beside the earlier ones.
     */
    final HashMap<ScanDataPattern, ScanResultListener> scanCallbacks = new HashMap<>();
    /**
     * Holds the first BleDevice seen for each address, unless a callback allows replacing it.
     */
    final HashMap<String, BleDevice> devicesByAddress = new HashMap<>();
    public BleScanner(Activity activity) {
        this.activity = activity;
        this.bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void startScan(ScanDataPattern pattern, ScanResultListener listener) {
        // Duplicates are not allowed and no finish listener is installed.
        startScanInternal(pattern, listener, false, null);
    }

    private void startScanInternal(ScanDataPattern pattern, ScanResultListener listener, boolean allowDuplicates, ScanStopListener threadFinishCallback) {
        synchronized (scanCallbacks) {
            if (scanCallbacks.containsKey(pattern)) {
                scanCallbacks.remove(pattern);
            }
            scanCallbacks.put(pattern, listener);
        }
        DeviceListener callback;
        BleScanManager scanManager = BleScanManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Api 21 or higher - Use new android ble scan api
            callback = new LollipopScanCallback(this, allowDuplicates);
        } else {
            // Using the older bluetooth adapter callback
            callback = new LegacyScanCallback(this, allowDuplicates);
        }
        // With no manager yet, one is created with this adapter and callback. Otherwise the
        // existing one is reused and only its listener is swapped, so the latest callback receives
        // the results.
        if (scanManager == null) {
            scanManager = BleScanManager.initInstance(bluetoothAdapter, callback);
        } else {
            scanManager.setListener(callback);
        }
        if (threadFinishCallback != null) {
            // Installed only when a stop listener is given.
            scanManager.setFinishListener(new ScanCompleteCallback(this, threadFinishCallback));
        }
        scanManager.startScan();
    }

    public void stopScan() {
        BleScanManager scanManager = BleScanManager.getInstance();
        if (scanManager != null) {
            scanManager.stopScan();
        }
    }

    /**
     * offset and length mark a range of pattern bytes that are skipped during comparison.
     */
    public void startScanWithPattern(byte[] pattern, byte offset, byte length, ScanResultListener listener) {
        startScan(new ScanDataPattern(pattern, offset, length), listener);
    }

    public interface ScanResultListener {
        void onDeviceFound(BleDevice scannedDevice);
    }

    public interface ScanStopListener {
        void onStopped();
    }

}
