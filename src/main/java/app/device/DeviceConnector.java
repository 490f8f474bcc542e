package app.device;

import android.app.Activity;

import ble.device.BleScanner;

public class DeviceConnector {
    private BleScanner connector;
    /**
     * Read by ConnectAdapter and may stay null.
     */
    DeviceConnector.DeviceListener listener = null;

    public DeviceConnector(Activity activity) {
        connector = new BleScanner(activity);
    }

    public final void connect() {
        // Each device matching CuffDevice.KEY_BYTES reaches the listener through ConnectAdapter.
        connector.startScanWithPattern(CuffDevice.KEY_BYTES, (byte)2, (byte)6, new ConnectAdapter(this));
    }

    public void setListener(DeviceConnector.DeviceListener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        connector.stopScan();
    }

    public void reset() {
        disconnect();
    }

    public interface DeviceListener {
        public void onDeviceConnected(CuffDevice device);
    }
}
