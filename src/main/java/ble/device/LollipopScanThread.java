package ble.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The BluetoothLeScanner API exists only from Lollipop. The manager creates this thread only
 * there.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopScanThread extends ScanThread {
    private BaseScanCallback scanCallback;

    /**
     * Builds a LollipopScanThread instance
     *
     * @param adp the reference to the bluetooth adapter
     * @param callback the scan callback to use
     */
    LollipopScanThread(BluetoothAdapter adp, DeviceListener callback) {
        super(adp);
        // Throws ClassCastException unless the callback is a BaseScanCallback.
        scanCallback = (BaseScanCallback) callback;
    }

    /**
     * Update the listener interface
     * @param listener must be a BaseScanCallback instance
     */
    @Override
    public void setListener(DeviceListener listener) {
        scanCallback = (BaseScanCallback) listener;
    }

    @Override
    public final void run() {
        // Any exception ends the thread silently, possibly before clear runs.
        try {
            threadId = nextThreadId.getAndAdd(1);
            // Returns null while Bluetooth is off. startScan then throws, which ends the thread
            // through the catch below.
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            //Settings with low latency, available from Lollipop version and up
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // An empty filter list lets every advertisement through.
            List<ScanFilter> filters = new ArrayList<>();

            while (!isInterrupted()) { //main loop
                // Re-enables result handling, which flush turned off at the end of the last pass.
                scanCallback.startScanning();//reset scan state
                leScanner.startScan(filters, settings, scanCallback);//start scan task
                try {
                    Thread.sleep(4000);//sleep from 4 sec while scan
                } catch (InterruptedException ie) {
                    //while stopping or starting a scan task is interrupted
                    //just exit immediately
                    leScanner.stopScan(scanCallback);//stop scan task
                    // On interrupt during a scan, results are flushed but not cleared, and the
                    // finish listener is not called.
                    scanCallback.flush();//stop scan state and flush remaining devices
                    break;//exit from the loop
                }
                try {
                    leScanner.stopScan(scanCallback);//stop scan task
                    //notify scan finished
                    if (finishListener != null) {
                        // The finish listener runs before flush reports the devices.
                        finishListener.onFinished();
                    }
                    scanCallback.flush();//stop scan state
                    // Clearing makes every device count as new on the next pass.
                    scanCallback.clear();//clear discovered devices and restart
                    //sleep for 1 sec
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    //interrupted... stop scan task and exit
                    //the app has called stopScan
                    break;
                }
            }
            //clear discovered devices
            scanCallback.clear();
        } catch (Exception exc) {
            //errors end the scan thread silently
        }
    }
}
