package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;

/**
 * Passes a newly connected device to addFoundDevice when run on the UI thread.
 */
class ConnectedDeviceRunnable implements Runnable {
    final DeviceConnectedListener listener;
    final CuffDevice device;

    ConnectedDeviceRunnable(DeviceConnectedListener listener, CuffDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override public void run() {
        listener.owner.addFoundDevice(device);
    }
}
