/*
 * Disconnects a device and waits up to the timeout for the disconnect callback, recording the
 * outcome in state.
 */
package b.a.a.gatt;

import ble.device.BleDevice;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DisconnectAction extends BleAction {

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    private final long timeoutMillis;

    BleAction.ActionResult state = BleAction.ActionResult.FAILED;

    public DisconnectAction(BleDevice device) {
        super(device, 40);
        timeoutMillis = 4000;
    }

    /**
     * The Long is unboxed, so passing null throws NullPointerException.
     */
    public DisconnectAction(BleDevice device, Long timeout) {
        super(device, 40);
        timeoutMillis = timeout;
    }

    @Override
    public BleAction.ActionResult execute() {
        final Semaphore semaphore = new Semaphore(0);

        this.device.setDisconnectListener(new ReleaseCallback(DisconnectAction.this, semaphore));

        this.device.disconnect();

        this.reportProgress(10);

        // Success means ReleaseCallback fired; the default wait is 4 seconds.
        try {
            if (semaphore.tryAcquire(timeoutMillis, TIMEOUT_UNIT)) {
                this.state = BleAction.ActionResult.COMPLETED;
                this.reportProgress(100);
            } else {
                this.state = BleAction.ActionResult.TIMED_OUT;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.state = BleAction.ActionResult.FAILED;
        }

        // The caller gets COMPLETED on every path; only state tells a timeout or an interrupt
        // apart.
        return BleAction.ActionResult.COMPLETED;
    }
}
