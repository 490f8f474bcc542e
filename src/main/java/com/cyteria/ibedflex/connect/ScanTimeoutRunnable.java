/*
 * Runnable holding a BluetoothConnectFragment. It has no state of its own and only forwards run to
 * that fragment.
 */
package com.cyteria.ibedflex.connect;

/**
 * Runs checkConnectionFound on the fragment when posted.
 */
class ScanTimeoutRunnable implements Runnable {
    final BluetoothConnectFragment owner;

    ScanTimeoutRunnable(BluetoothConnectFragment owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.checkConnectionFound();
    }
}
