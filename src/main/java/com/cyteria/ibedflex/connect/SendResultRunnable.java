/*
 * Runnable that hands a prepared JSON payload to SettingsFragment2.insertTestRecord, always
 * passing false as the flag.
 */
package com.cyteria.ibedflex.connect;

import org.json.JSONObject;

class SendResultRunnable implements Runnable {
    final SettingsFragment2 fragment;
    final JSONObject payload;

    SendResultRunnable(SettingsFragment2 fragment, JSONObject payload) {
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public void run() {
        this.fragment.insertTestRecord(this.payload, false);
    }
}
