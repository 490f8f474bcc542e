package com.cyteria.ibedflex.connect;

import b.a.a.gatt.CompleteListener;
import b.a.a.gatt.Status;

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
