/*
 * Runnable wrapper that defers a call to the fragment's abortIfNoDevice() until whatever posted it
 * runs it.
 */
package com.cyteria.ibedflex.connect;

class ExecuteChangeRunnable implements Runnable {
    final SettingsFragment2 fragment;

    ExecuteChangeRunnable(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.abortIfNoDevice();
    }
}
