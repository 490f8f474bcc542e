/*
 * Posted to the UI thread once the scan finds the matching device, it asks the fragment to
 * connect.
 */
package com.cyteria.ibedflex.device;

class ScanStopRunnable implements Runnable {
    final DeviceScanCallback callback;

    ScanStopRunnable(DeviceScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.connectDevice();
    }
}
