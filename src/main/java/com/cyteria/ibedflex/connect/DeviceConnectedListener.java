/*
 * Receives each device that DeviceConnector finds and hands it to
 * BluetoothConnectFragment.addFoundDevice, posting the call through runOnUiThread by way of
 * ConnectedDeviceRunnable.
 */
package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.DeviceConnector;

class DeviceConnectedListener implements DeviceConnector.DeviceListener {
    final BluetoothConnectFragment owner;

    DeviceConnectedListener(BluetoothConnectFragment fragment) {
        owner = fragment;
    }

    @Override public void onDeviceFound(final CuffDevice device) {
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new ConnectedDeviceRunnable(this, device));
        }
        //If the fragment was detached from the main activity do nothing.
    }
}
