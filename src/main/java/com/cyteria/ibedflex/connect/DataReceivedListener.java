/*
 * GATT notification listener for SettingsFragment2. Its onNotify body is empty, so incoming data,
 * extra bytes and the flag are all discarded.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask.NotifyListener;

class DataReceivedListener implements NotifyListener {
    final SettingsFragment2 fragment;

    DataReceivedListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotify(byte[] data, byte[] extra, byte flag) {
    }
}
