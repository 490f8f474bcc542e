package ble.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

/**
 * A class to manage ble Scan threads
 *  - Starts a scan thread based on Android version, Pre Lollipop or Lollipop and up
 *  - Stops running threads if present
 */
class BleScanManager {
    //single instance reference
    private static BleScanManager instance;

    //the bluetooth adapter
    private final BluetoothAdapter adapter;

    //the reference to the scan thread
    private ScanThread scanThread = null;

    //device listener interface
    private DeviceListener listener;

    //private constructor
    private BleScanManager(BluetoothAdapter adp, DeviceListener listener) {
        this.adapter = adp;
        this.listener = listener;
    }

    /**
     * Gets the BleScanManager current instance
     *
     * @return the current instance of BleScanManager
     */
    public static BleScanManager getInstance() { return instance; }

    /**
     * Use this method to obtain an instance of the scan manager
     *
     * @param adp      the bluetooth adapter used by the scan threads
     * @param listener a device listener interface, use it for callback
     * @return an instance of BleScanManager
     */
    public static BleScanManager initInstance(BluetoothAdapter adp, DeviceListener listener) {
        //if instance is null then create a new one
        if (instance == null) {
            // Only the first call creates the instance. Later calls return it and ignore their
            // adapter and listener.
            instance = new BleScanManager(adp, listener);
        }
        return instance;
    }

    /**
     * Update the current device callback listener
     *
     * @param listener the callback listener
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
        // Requires an earlier startScan, since scanThread is assigned only there.
        scanThread.setListener(listener);
    }

    private ScanThread.ScanFinishListener finishListener = null;

    void setFinishListener(ScanThread.ScanFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Starts the appropriate scan thread based on Android api version
     * <p>
     * Stops the current scan thread if present
     */
    void startScan() {
        // The previous thread is only interrupted, not joined, so it may still be finishing its
        // last pass.
        stopScan();
        //if current sdk is Lollipop or superior
        //start Lollipop scan thread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and up the listener must be a BaseScanCallback, otherwise a
            // BleScanCallback, because each thread constructor casts it.
            scanThread = new LollipopScanThread(adapter, listener);
        } else {//start Jellybean scan Thread
            scanThread = new LegacyScanThread(adapter, listener);
        }
        // A finish listener set after this call reaches only threads started later.
        scanThread.setFinishListener(finishListener);
        scanThread.start();
    }

    /**
     * Stops any running scan thread
     */
    void stopScan() {
        if (scanThread != null) scanThread.interrupt();
    }

}
