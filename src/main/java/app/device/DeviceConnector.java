/*
 * Wraps a BLE scanner. connect starts a pattern-matched scan whose hits reach the listener given
 * to setListener, and disconnect or reset stops that scan.
 */
package app.device;

import android.app.Activity;

import ble.device.BleScanner;

public class DeviceConnector {
    private BleScanner scanner;
    /**
     * ConnectAdapter reads this on every hit, so it can be set or replaced while a scan runs.
     */
    DeviceConnector.DeviceListener listener = null;

    public DeviceConnector(Activity activity) {
        scanner = new BleScanner(activity);
    }

    public final void connect() {
        // Each device matching CuffDevice.ADVERTISEMENT_DATA reaches the listener through ConnectAdapter.
        scanner.startScanWithPattern(CuffDevice.ADVERTISEMENT_DATA, (byte)2, (byte)6, new ConnectAdapter(this));
    }

    public void setListener(DeviceConnector.DeviceListener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        scanner.stopScan();
    }

    /**
     * Same as disconnect: the listener stays set.
     */
    public void reset() {
        disconnect();
    }

    public interface DeviceListener {
        public void onDeviceFound(CuffDevice device);
    }
}
