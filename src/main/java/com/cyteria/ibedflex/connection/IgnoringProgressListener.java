/*
 * Progress listener whose onProgress does nothing, so every progress value it receives is
 * discarded.
 */
package com.cyteria.ibedflex.connection;

import b.a.a.gatt.GattTask;

class IgnoringProgressListener implements GattTask.ProgressListener {
    final BedSessionManager owner;

    IgnoringProgressListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
    }
}
