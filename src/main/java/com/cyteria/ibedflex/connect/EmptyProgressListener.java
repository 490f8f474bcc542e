/*
 * GATT progress listener for SettingsFragment2. It ignores every progress value it receives, so no
 * progress is shown through it.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask.ProgressListener;

class EmptyProgressListener implements ProgressListener {
    final SettingsFragment2 fragment;

    EmptyProgressListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int progress) {
    }
}
