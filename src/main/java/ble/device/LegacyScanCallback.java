/*
 * Receives scan hits as a BleScanCallback and keeps one BleDevice per address in the scanner's
 * map. It refreshes that device's RSSI and last-seen time, then reports the stored device to every
 * listener whose pattern matches the new scan record.
 */
package ble.device;

import java.util.Date;
import java.util.Map;

class LegacyScanCallback extends BleScanCallback {
    final BleScanner scanner;
    final boolean allowAll;

    LegacyScanCallback(BleScanner bleScanner, boolean allowAll) {
        this.scanner = bleScanner;
        this.allowAll = allowAll;
    }

    @Override
    public void onDeviceFound(BleDevice scannedDevice) {
        // With allowAll false the first device seen for an address is kept; with allowAll true
        // every hit replaces it.
        if (allowAll || !scanner.devicesByAddress.containsKey(scannedDevice.getDevice().getAddress())) {
            scanner.devicesByAddress.put(scannedDevice.getDevice().getAddress(), scannedDevice);
        }
        BleDevice nativeDevice = (scanner.devicesByAddress.get(scannedDevice.getDevice().getAddress()));
        nativeDevice.setRssi(scannedDevice.getRssi());
        nativeDevice.setLastSeen(new Date());

        synchronized (scanner.scanCallbacks) {
            for (Map.Entry<ScanDataPattern, BleScanner.ScanResultListener> entry : scanner.scanCallbacks.entrySet()) {
                ScanDataPattern pattern = entry.getKey();
                BleScanner.ScanResultListener listener = entry.getValue();
                if (pattern.matches(scannedDevice.getScanRecord())) {
                    // Listeners get the stored instance, while matching uses the record from this
                    // hit.
                    listener.onDeviceFound(nativeDevice);
                }
            }
        }
    }
}
