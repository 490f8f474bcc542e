/*
 * Carries one found CuffDevice and, when run on the UI thread where DeviceScanCallback posts it,
 * passes it to DeviceListFragment.addDevice.
 */
package com.cyteria.ibedflex.bed;

import app.device.CuffDevice;

class AddDeviceRunnable implements Runnable {

    final DeviceScanCallback callback;
    final CuffDevice device;

    AddDeviceRunnable(DeviceScanCallback devicescancallback, CuffDevice cuffdevice) {
        callback = devicescancallback;
        device = cuffdevice;
    }

    public void run() {
        callback.fragment.addDevice(device);
    }
}
