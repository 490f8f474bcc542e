/*
 * Turns each scanner hit into a new CuffDevice wrapper and hands it to the connector's current
 * listener. Hits that arrive while no listener is set are dropped.
 */
package app.device;

import ble.device.BleDevice;
import ble.device.BleScanner;

class ConnectAdapter implements BleScanner.ScanResultListener {
    final DeviceConnector owner;

    ConnectAdapter(DeviceConnector connector) {
        this.owner = connector;
    }

    @Override
    public void onDeviceFound(BleDevice device) {
        if (this.owner.listener != null) {
            this.owner.listener.onDeviceFound(new CuffDevice(device));
        }
    }
}
