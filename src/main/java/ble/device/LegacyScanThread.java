package ble.device;

import android.bluetooth.BluetoothAdapter;

/**
 * Legacy Scan Thread
 * <p>
 * Stops scanning every 4 seconds, reporting all found devices.
 * This thread is interruptable, but could suffer minor slow downs
 * due to 1 sec sleep time before restarting scan.
 */
class LegacyScanThread extends ScanThread {
    /**
     * Each pass scans for 4 s, stops, calls the finish listener, reports, clears, then pauses for
     * 1 s.
     */
    protected BleScanCallback scanner;

    /**
     * Builds a LegacyScanThread instance
     *
     * @param adp      the reference to the bluetooth adapter
     * @param callback the scan callback to use
     */
    LegacyScanThread(BluetoothAdapter adp, DeviceListener callback) {
        super(adp);
        // Throws ClassCastException unless the callback is a BleScanCallback.
        scanner = (BleScanCallback) callback;
    }


    public void setScanner(BleScanCallback callback) {
        this.scanner = callback;
    }

    /**
     * Update the listener interface
     *
     * @param listener must be a BleScanCallback instance
     */
    @Override
    public void setListener(DeviceListener listener) {
        setScanner((BleScanCallback) listener);
    }

    @Override
    public final void run() {
        // Any exception ends the thread silently, possibly before devices are cleared.
        try {
            // Ids come from a shared counter starting at 1, so they are unique across scan
            // threads.
            threadId = nextThreadId.getAndAdd(1);
            while (!isInterrupted()) {//main loop
                // Re-enables result handling, which stopScanning turned off at the end of the last
                // pass.
                scanner.startScanning();//reset scan state
                adapter.startLeScan(scanner);//start scan task
                try {
                    Thread.sleep(4000);//sleep from 4 sec while scan
                } catch (InterruptedException ie) {
                    //while stopping or starting a scan task is interrupted
                    //just exit immediately
                    adapter.stopLeScan(scanner);//stop scan task
                    // On interrupt during a scan, devices are reported but not cleared, and the
                    // finish listener is not called.
                    scanner.stopScanning();//stop scan state and flush remaining devices
                    break;//exit from the loop
                }
                try {
                    adapter.stopLeScan(scanner);//stop scan task
                    //notify scan finished
                    if (finishListener != null) {
                        // The finish listener runs before the saved devices are reported.
                        finishListener.onFinished();
                    }
                    scanner.stopScanning();//stop scan state
                    // Clearing makes every device count as new, and be reported again, on the next
                    // pass.
                    scanner.clearDevices();//clear discovered devices and restart
                    //sleep for 1 sec
                    Thread.sleep(1000);
                } catch (InterruptedException ie) { //interrupted... stop scan task and exit
                    //the app has called stopScan
                    break;
                }
            }
            //clear discovered devices
            scanner.clearDevices();
        } catch (Exception exc) {
            //errors end the scan thread silently
        }
    }
}
