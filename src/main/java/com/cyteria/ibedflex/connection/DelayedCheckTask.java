/*
 * Runnable that ConnectionStateHandler posts with a 5000 ms delay; it calls startSession on the
 * BedSessionManager.
 */
package com.cyteria.ibedflex.connection;

class DelayedCheckTask implements Runnable {
    final ConnectionStateHandler owner;

    DelayedCheckTask(ConnectionStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.startSession();
    }
}
