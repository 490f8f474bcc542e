/*
 * Base for one step of a GATT job. A subclass implements execute, and the owning task runs it
 * through call on an executor. Progress and notifications leave the action through listeners that
 * are set before the run.
 */
package b.a.a.gatt;

import ble.device.BleDevice;

import java.util.concurrent.Callable;

public abstract class BleAction implements Callable<BleAction.ActionResult> {

    protected final BleDevice device;
    /**
     * This action's share of the owning task's progress; GattTask sums these weights over all of
     * its actions.
     */
    private final float progressWeight;
    protected boolean started = false;
    private ProgressListener progressListener;
    private NotifyListener notifyListener;

    public BleAction(BleDevice device, float progressWeight) {
        this.progressWeight = progressWeight;
        this.device = device;
    }

    public abstract ActionResult execute();

    public enum ActionResult {COMPLETED, TIMED_OUT, FAILED, PARTIAL_RESULT, SEND_NEXT_CMD, FAILED_NOT_DISCONNECT,PARTIAL_RESULT_DIALOG}

    public interface NotifyListener {
        void onNotify(byte[] serviceUuid, byte[] characteristicUuid, byte updateResult);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Values below 0 or above 100 become 100. The listener is read once into a local, so it is not
     * read again between the null check and the call.
     */
    public final void reportProgress(float absoluteProgress) {

        if (0 > absoluteProgress || absoluteProgress > 100) {
            absoluteProgress = 100;
        }

        ProgressListener progressListener = this.progressListener;
        if (progressListener != null) {
            progressListener.onProgress(absoluteProgress);
        }
    }

    public void setNotifyListener(NotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public final void dispatchNotify(byte[] serviceUUID, byte[] charUUID, byte updateResult) {
        if (this.notifyListener != null)
            this.notifyListener.onNotify(serviceUUID, charUUID, updateResult);
    }

    public float getWeight() {
        return this.progressWeight;
    }

    /**
     * Sets started before executing; SequencedAction.setTimeout checks this flag and refuses
     * changes once the action is running.
     */
    @Override
    public final ActionResult call() {
        this.started = true;
        return this.execute();
    }
}
