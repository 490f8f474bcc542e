/*
 * Runnable whose run only calls abortIfNotFound on the SettingsFragment2 it was built with.
 */
package com.cyteria.ibedflex.connect;

class StartUpdateRunnable implements Runnable {
    final SettingsFragment2 owner;
    StartUpdateRunnable(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void run() {
        owner.abortIfNotFound();
    }
}
