/*
 * Calls finishAndNavigate when it runs, but only if the connected flag is still false.
 */
package com.cyteria.ibedflex.connection;

class TimeoutRunnable implements Runnable {
    final BedSessionManager owner;

    TimeoutRunnable(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.connected) {
            this.owner.finishAndNavigate();
        }
    }
}
