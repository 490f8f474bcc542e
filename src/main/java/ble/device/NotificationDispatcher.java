/*
 * Routes each changed characteristic value to codecs registered on the device in two maps,
 * characteristicCallbacks and then notifyCallbacks, each keyed by service UUID and then by
 * characteristic UUID.
 */
package ble.device;

import java.util.Map;
import java.util.UUID;

class NotificationDispatcher implements BleGattCallback.ChangeListener {
    final BleDevice device;

    NotificationDispatcher(BleDevice device) {
        this.device = device;
    }

    @Override
    public void onChange(UUID service, UUID characteristic, byte[] data) {
        synchronized (device.characteristicCallbacks) {
            if (device.characteristicCallbacks.containsKey(service)) {
                Map<UUID,ValueCodec> map = device.characteristicCallbacks.get(service);
                if (map.containsKey(characteristic)) {
                    ValueCodec codec = map.get(characteristic);
                    // Each map decodes the bytes on its own, so a characteristic registered in
                    // both maps is decoded twice; a null result skips consume, and consume runs
                    // while the map is still locked.
                    Object value = codec.decode(data);
                    if (value != null) codec.consume(value);
                }
            }
        }
        synchronized (device.notifyCallbacks) {
            if (device.notifyCallbacks.containsKey(service)) {
                Map<UUID,ValueCodec> map = device.notifyCallbacks.get(service);
                if (map.containsKey(characteristic)) {
                    ValueCodec codec = map.get(characteristic);
                    Object value = codec.decode(data);
                    if (value != null) codec.consume(value);
                }
            }
        }
    }

}
