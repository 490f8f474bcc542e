/*
 * Connects the gated scan results of BaseScanCallback to the scanner: one BleDevice per address in
 * the shared map, overwritten RSSI and last-seen time, and the stored device delivered to every
 * listener whose pattern matches.
 */
package ble.device;

import java.util.Date;
import java.util.Map;

class LollipopScanCallback extends BaseScanCallback {
    final BleScanner scanner;
    final boolean allowAll;

    LollipopScanCallback(BleScanner bleScanner, boolean allowAll) {
        this.scanner = bleScanner;
        this.allowAll = allowAll;
    }

    @Override
    public void onDeviceFound(BleDevice scannedDevice) {
        // Without allowAll, later hits for a known address only update the first stored instance.
        if (this.allowAll || !scanner.devicesByAddress.containsKey(scannedDevice.getDevice().getAddress())) {
            scanner.devicesByAddress.put(scannedDevice.getDevice().getAddress(), scannedDevice);
        }
        BleDevice nativeDevice = (scanner.devicesByAddress.get(scannedDevice.getDevice().getAddress()));
        nativeDevice.setRssi(scannedDevice.getRssi());
        nativeDevice.setLastSeen(new Date());

        synchronized (scanner.scanCallbacks) {
            for (Map.Entry<ScanDataPattern, BleScanner.ScanResultListener> entry : scanner.scanCallbacks.entrySet()) {
                ScanDataPattern pattern = entry.getKey();
                BleScanner.ScanResultListener listener = entry.getValue();
                // The pattern is tested against the fresh scan record, not against the stored
                // device's record.
                if (pattern.matches(scannedDevice.getScanRecord())) {
                    listener.onDeviceFound(nativeDevice);
                }
            }
        }
    }
}
