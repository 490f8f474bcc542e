/*
 * UI-thread task posted by ReconnectScanListener; it runs scanAndCheck on the device the fragment
 * has just stored.
 */
package com.cyteria.ibedflex.connect;

class ReconnectRunnable implements Runnable {
    final ReconnectScanListener owner;

    ReconnectRunnable(ReconnectScanListener listener) {
        this.owner = listener;
    }

    public void run() {
        this.owner.owner.scanAndCheck(this.owner.owner.device);
    }
}
