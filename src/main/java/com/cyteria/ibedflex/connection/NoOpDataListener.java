/*
 * Notification listener that ignores every packet it receives, for places where a GATT task
 * requires one.
 */
package com.cyteria.ibedflex.connection;

import b.a.a.gatt.GattTask;

class NoOpDataListener implements GattTask.NotifyListener {
    final BedSessionManager owner;

    NoOpDataListener(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onNotify(byte[] byData, byte[] packetL, byte packetIndex) {
    }
}
