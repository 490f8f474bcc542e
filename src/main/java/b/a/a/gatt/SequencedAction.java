/*
 * Runs a command-and-answer exchange on one characteristic. It subscribes to notifications, writes
 * a payload from buildPayload, and lets handleResponse judge each notified chunk until the answer
 * is final or a wait times out. ChunkCallback and this loop share a one-slot results array and a
 * semaphore. A verdict of SEND_NEXT_CMD makes the loop write the next payload, PARTIAL_RESULT
 * keeps it waiting, and any other verdict ends it.
 */
package b.a.a.gatt;

import ble.device.BleDevice;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class SequencedAction extends UuidAction {

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    /**
     * A value that is not above zero means the default 10-second wait.
     */
    private long timeoutOverride = -1;
    private TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
    /**
     * Set from the same arguments as the base UUIDs, so notifications are awaited on the
     * characteristic that is written to.
     */
    final UUID notifyServiceUuid;
    final UUID notifyCharacteristicUuid;
    private double progressAccum = 0;

    public SequencedAction(BleDevice device, float progressWeight, UUID serviceId, UUID characteristicId) {
        super(device, progressWeight, serviceId, characteristicId);
        this.notifyServiceUuid = serviceId;
        this.notifyCharacteristicUuid = characteristicId;
    }

    public SequencedAction(BleDevice device, UUID serviceId, UUID characteristicId) {
        super(device, serviceId, characteristicId);
        this.notifyServiceUuid = serviceId;
        this.notifyCharacteristicUuid = characteristicId;
    }

    @Override
    public BleAction.ActionResult execute() {

        final Semaphore semaphore = new Semaphore(0);
        // Starting at SEND_NEXT_CMD makes the first pass write the first payload.
        final BleAction.ActionResult[] results = {BleAction.ActionResult.SEND_NEXT_CMD};

        this.prepare();

        // Of the 156 total: 30 here, 66 after registration, 30 per chunk, and
        // 30 on completion. One chunk plus completion reaches 100%; further chunks push
        // past 100, which reportProgress turns into 100.
        this.addProgress(preparedWeight());

        this.device.addNotifyListener(notifyServiceUuid, this.notifyCharacteristicUuid, new ChunkCallback(this, results, semaphore));

        this.addProgress(subscribedWeight());

        try {
            while (results[0] == BleAction.ActionResult.PARTIAL_RESULT || results[0] == BleAction.ActionResult.SEND_NEXT_CMD) {

                if (results[0] == BleAction.ActionResult.SEND_NEXT_CMD) {
                    byte[] data = this.buildPayload();
                    this.device.writeCharacteristic(this.serviceUuid, this.characteristicUuid, data);
                }

                long timeout = 10;
                TimeUnit timeUnit = TIMEOUT_UNIT;
                if (this.timeoutOverride > 0) {
                    timeout = this.timeoutOverride;
                    timeUnit = this.timeoutUnit;
                }
                // Partial chunks do not release, so one wait covers every partial chunk until a
                // final answer arrives. A null verdict also leaves the loop waiting until the
                // timeout.
                if (semaphore.tryAcquire(timeout, timeUnit)) {
                    // Woken with SEND_NEXT_CMD, the loop writes the next payload. Any other wake
                    // result ends the loop as it is, so a failure answer stays FAILED.
                    if (results[0] != BleAction.ActionResult.SEND_NEXT_CMD) {
                        this.addProgress(completedWeight());
                    }
                } else {
                    // On timeout the device is disconnected, and TIMED_OUT ends the loop.
                    this.device.disconnect();
                    results[0] = BleAction.ActionResult.TIMED_OUT;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            results[0] = BleAction.ActionResult.FAILED;
        }

        return results[0];
    }

    /**
     * Returns the verdict for one notified chunk. ChunkCallback adds progress for the chunk
     * whatever the verdict is.
     */
    public abstract ActionResult handleResponse(byte[] packet);

    void addProgress(double progress) {
        this.progressAccum += progress;
        // Divides by totalWeight, which subclasses can raise through calculateWeight.
        this.reportProgress((int) Math.round((this.progressAccum / this.totalWeight()) * 100.0));
    }

    /**
     * The amount is read in the given unit despite the parameter's name. A value of 0 passes the
     * check but, not being above 0, leaves the 10-second default in effect. This must be called
     * before call() starts the action.
     */
    protected void setTimeout(long milliseconds, TimeUnit timeUnit) {
        if (milliseconds < 0)
            throw new IllegalArgumentException("The amount of milliseconds to timeout bluetoothActions has to be more than 0. Received " + milliseconds);
        if (this.started)
            throw new IllegalStateException("The bluetooth activity has started already, the timeout cannot be changed at this state");
        this.timeoutOverride = milliseconds;
        this.timeoutUnit = timeUnit;
    }
}
