/*
 * UI-thread task posted by ConnectScanListener; it runs scanAndCheck on the device the fragment
 * has just stored.
 */
package com.cyteria.ibedflex.connect;

class ConnectDeviceRunnable implements Runnable {
    final ConnectScanListener owner;

    ConnectDeviceRunnable(ConnectScanListener listener) {
        this.owner = listener;
    }

    public void run() {
        this.owner.owner.scanAndCheck(this.owner.owner.device);
    }
}
