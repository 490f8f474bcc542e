/*
 * Receives each BleDevice that a scanner reports as found.
 */
package ble.device;

interface DeviceListener {
    void onDeviceFound(BleDevice device);
}
