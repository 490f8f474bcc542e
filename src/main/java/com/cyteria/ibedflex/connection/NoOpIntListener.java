/*
 * Progress listener whose callback discards the reported total, for GATT tasks that need a
 * listener.
 */
package com.cyteria.ibedflex.connection;

import b.a.a.gatt.GattTask;

class NoOpIntListener implements GattTask.ProgressListener {
    final BedSessionManager owner;

    NoOpIntListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int total) {
    }
}
