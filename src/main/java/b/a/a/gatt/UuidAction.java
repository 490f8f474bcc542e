/*
 * Holds the service and characteristic an action targets, plus the progress weights that
 * SequencedAction adds at each stage; subclasses may override those weights.
 */
package b.a.a.gatt;

import ble.device.BleDevice;

import java.util.UUID;

public abstract class UuidAction extends BleAction {
    final UUID serviceUuid;
    final UUID characteristicUuid;

    public UuidAction(BleDevice device, float progressWeight, UUID serviceId, UUID characteristicId) {
        super(device, progressWeight);
        this.serviceUuid = serviceId;
        this.characteristicUuid = characteristicId;
    }

    public UuidAction(BleDevice device, UUID serviceId, UUID characteristicId) {
        // The task-level weight defaults to 40.
        super(device, 40);
        this.serviceUuid = serviceId;
        this.characteristicUuid = characteristicId;
    }

    protected void prepare() {

    }

    protected int completedWeight() {
        return 30;
    }

    protected int preparedWeight() {
        return 30;
    }

    protected int subscribedWeight() {
        return 66;
    }

    protected double defaultWeight() {
        return 30.0;
    }

    protected double calculateWeight() {
        return defaultWeight();
    }

    /**
     * Defaults to 30 + 66 + 30 + 30 = 156. The chunk share comes from calculateWeight, which
     * returns defaultWeight unless overridden.
     */
    public double totalWeight() {
        return preparedWeight() + subscribedWeight() + completedWeight() + calculateWeight();
    }

    public abstract byte[] buildPayload();
}
