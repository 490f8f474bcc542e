package com.cyteria.ibedflex.bed;

import app.device.CuffDevice;
import app.device.DeviceConnector;

/**
 * Posts each found device to the UI thread. Nothing is posted while fragment.getActivity() is null.
 */
class DeviceScanCallback implements DeviceConnector.DeviceListener {

    final DeviceListFragment fragment;

    DeviceScanCallback(DeviceListFragment devicelistfragment) {
        fragment = devicelistfragment;
    }

    public void onDeviceFound(CuffDevice cuffdevice) {
        if (fragment.getActivity() != null)
            fragment.getActivity().runOnUiThread(new AddDeviceRunnable(this, cuffdevice));
    }
}
