/*
 * Connects a device and blocks until a connection or disconnect callback fires or the timeout
 * passes. An attempt that ends in a disconnect callback is retried.
 */
package b.a.a.gatt;

import android.content.Context;

import ble.device.BleDevice;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ConnectAction extends BleAction {

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    private final Context context;

    private final long timeoutMillis;
    /**
     * Written by the callbacks; it stays FAILED unless the connection callback sets COMPLETED.
     */
    BleAction.ActionResult state = BleAction.ActionResult.FAILED;
    private int retryCount = 0;

    public ConnectAction(Context context, BleDevice device) {
        super(device, 20);
        this.context = context;
        // Ten seconds when no timeout is given.
        this.timeoutMillis = 10000;
    }

    public ConnectAction(Context context, BleDevice device, long timeoutMillis) {
        super(device, 20);
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final BleAction.ActionResult execute() {
        //Look for the device and connect
        final Semaphore semaphore = new Semaphore(0);

        // Both listeners share one semaphore, so whichever callback fires first ends the wait.
        this.device.setGattConnectedListener(new CompletedCallback(this, semaphore));
        this.device.setDisconnectListener(new FailedCallback(this, semaphore));

        this.device.connect(context);

        this.reportProgress(10);

        try {
            if (semaphore.tryAcquire(timeoutMillis, TIMEOUT_UNIT)) {
                this.reportProgress(100);
            } else {
                // A timed-out attempt is dropped and becomes TIMED_OUT, which is not retried.
                this.device.disconnect();
                this.state = BleAction.ActionResult.TIMED_OUT;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.state = BleAction.ActionResult.FAILED;
            // interrupted (e.g. the task was cancelled): keep the flag and stop, without retrying
            Thread.currentThread().interrupt();
            return this.state;
        }

        // Only a disconnect callback leaves FAILED here. Each such case recurses with a fresh
        // semaphore, so at most four connect calls happen before the result becomes TIMED_OUT.
        if (this.state == BleAction.ActionResult.FAILED) {
            if (retryCount < 3) {
                retryCount++;
                return execute();
            }
            this.state = BleAction.ActionResult.TIMED_OUT;
        }

        return this.state;
    }
}
