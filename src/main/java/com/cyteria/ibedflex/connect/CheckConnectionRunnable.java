package com.cyteria.ibedflex.connect;

/**
 * Runs checkConnectionFound on the fragment when posted.
 */
class CheckConnectionRunnable implements Runnable {
    final BluetoothConnectFragment owner;

    CheckConnectionRunnable(BluetoothConnectFragment owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.checkConnectionFound();
    }
}
