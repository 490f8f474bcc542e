/*
 * Runnable whose run only calls abortIfUnreachable on the SettingsFragment2 it was built with.
 */
package com.cyteria.ibedflex.connect;

class ConnectRunnable implements Runnable {
    final SettingsFragment2 owner;
    ConnectRunnable(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void run() {
        owner.abortIfUnreachable();
    }
}
