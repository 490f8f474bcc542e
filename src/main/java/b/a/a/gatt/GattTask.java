/*
 * Runs the BleActions that a subclass builds for one device, one after another on a background
 * thread, and reports combined progress and a final Status. When the device starts disconnected,
 * the list is wrapped with a connect and a disconnect. ProgressForwarder scales each action's own
 * progress by its weight, and NotifyForwarder passes notifications on. Completion reaches the
 * listeners from onPostExecute, which AsyncTask runs on the main thread.
 */
package b.a.a.gatt;

import android.app.Activity;
import android.os.AsyncTask;

import ble.device.BleDevice;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class GattTask extends AsyncTask<BleDevice, Integer, GattTask.Status> {
    private final Activity activity;
    private final Long timeoutMillis;
    private final Long disconnectTimeoutMillis;
    /**
     * Sum of all action weights; it is the divisor for every progress share.
     */
    float totalWeight;
    /**
     * Percent credited for finished actions; ProgressForwarder adds the running action's share on
     * top of it.
     */
    int progress;
    private ProgressListener progressListener;
    private CompleteListener completeListener;
    NotifyListener notifyListener;

    /**
     * Both timeouts stay null here, so the default-timeout constructors of ConnectAction and
     * DisconnectAction are used.
     */
    public GattTask(Activity activity) {
        this.activity = activity;
        this.timeoutMillis = null;
        this.disconnectTimeoutMillis = null;
    }

    public abstract List<BleAction> createActions(BleDevice device);

    /**
     * The sum is added in the loop header after each next(). For example, weights 20, 40 and 40
     * total 100, and an empty list gives 0.
     */
    private void computeWeights(List<BleAction> actions) {
        float accum = 0.0F;

        BleAction action;
        for (Iterator i = actions.iterator(); i.hasNext(); accum += action.getWeight()) {
            action = (BleAction) i.next();
        }
        this.totalWeight = accum;
    }

    // publishProgress is protected, so the forwarders in this package go through here
    void postProgress(int value) {
        this.publishProgress(value);
    }

    @Override
    protected final Status doInBackground(BleDevice... devices) {

        this.progress = 0;

        // Only the first device is used.
        BleDevice device = devices[0];
        List<BleAction> actions = this.createActions(device);
        // A connection is added only when the device is disconnected and the list does not already
        // begin with a ConnectAction; the inserts need a modifiable list.
        boolean addsConnection = device.getConnectionState() == BleDevice.ConnectionState.DISCONNECTED && (actions.size() == 0 || !(actions.get(0) instanceof ConnectAction));
        if (addsConnection) {

            if (timeoutMillis == null)
                actions.add(0, new ConnectAction(GattTask.this.activity, device));
            else
                actions.add(0, new ConnectAction(GattTask.this.activity, device, timeoutMillis));

            if (disconnectTimeoutMillis == null)
                actions.add(new DisconnectAction(device));
            else
                actions.add(new DisconnectAction(device, disconnectTimeoutMillis));
        }

        this.computeWeights(actions);
        // The pool has four threads, but get() blocks after each submit, so only one action runs
        // at a time.
        ExecutorService executorService = Executors.newFixedThreadPool(4);
        Status finalResult = Status.FAILED;

        for (BleAction action : actions) {

            // Checked before each action, so losing the link stops the run with DISCONNECTED;
            // connect and disconnect actions are exempt from the check.
            if (device.getConnectionState() == BleDevice.ConnectionState.DISCONNECTED
                    && !(action instanceof ConnectAction)
                    && !(action instanceof DisconnectAction)) {
                executorService.shutdown();
                return Status.DISCONNECTED;
            }

            action.setProgressListener(new ProgressForwarder(this, action));
            action.setNotifyListener(new NotifyForwarder(GattTask.this));
            Future<BleAction.ActionResult> resultFuture = executorService.submit(action);

            try {
                BleAction.ActionResult result = resultFuture.get();
                if (result == BleAction.ActionResult.COMPLETED || result == BleAction.ActionResult.PARTIAL_RESULT) {
                    finalResult = Status.COMPLETED;
                    // The int cast truncates at each step. With weights 20 and 40, progress is 33
                    // after the first action and 99 after the second.
                    this.progress = (int) ((float) this.progress + action.getWeight() / this.totalWeight * 100.0F);
                    this.publishProgress(this.progress);
                } else if (result == BleAction.ActionResult.FAILED || result != BleAction.ActionResult.TIMED_OUT) {
                    finalResult = Status.FAILED;
                } else {
                    finalResult = Status.TIMED_OUT;
                }

                // Only a run that added its own connection stops early and disconnects. Otherwise
                // the loop goes on, and a later success sets finalResult back to COMPLETED.
                if (result != BleAction.ActionResult.COMPLETED
                        && result != BleAction.ActionResult.PARTIAL_RESULT
                        && addsConnection) {
                    device.disconnect();
                    executorService.shutdown();
                    return finalResult;
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                finalResult = Status.FAILED;
                executorService.shutdown(); // lets a still running action finish
                return finalResult;
            }
        }

        // An empty list on a connected device ends here as FAILED.
        executorService.shutdown();
        return finalResult;
    }

    @Override
    protected void onPostExecute(Status result) {
        super.onPostExecute(result);
        if (this.completeListener != null) {
            this.completeListener.onComplete(result);
        }

    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Values above 100 are dropped rather than passed on.
        if (this.progressListener != null && progress[0] <= 100) {
            this.progressListener.onProgress(progress[0]);
        }
    }

    public enum Status {
        COMPLETED,
        TIMED_OUT,
        FAILED,
        DISCONNECTED
    }

    public interface NotifyListener {
        void onNotify(byte[] serviceUuid, byte[] characteristicUuid, byte updateResult);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface CompleteListener {
        void onComplete(GattTask.Status status);
    }
}
