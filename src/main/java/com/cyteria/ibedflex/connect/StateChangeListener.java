/*
 * GATT completion listener for SettingsFragment that disconnects the device whenever the task ends
 * in any status other than COMPLETED. Success leaves the connection open.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask.CompleteListener;
import b.a.a.gatt.GattTask.Status;

class StateChangeListener implements CompleteListener {
    final SettingsFragment fragment;

    StateChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Status status) {
        if (status != Status.COMPLETED) {
            this.fragment.disconnectDevice();
        }

    }
}
