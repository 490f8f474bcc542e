/*
 * A GattTask that also hands a computed value to a result listener once the task ends, after the
 * base class has notified its complete listener.
 */
package b.a.a.gatt;

import android.app.Activity;

public abstract class ResultGattTask<T> extends GattTask {
    private ResultListener<T> resultListener;

    public ResultGattTask(Activity activity) {
        super(activity);
    }

    public abstract T compute();

    @Override
    protected void onPostExecute(Status result) {
        super.onPostExecute(result);
        // compute runs on the thread that runs onPostExecute, and only when a result listener is
        // set, whatever the status.
        if (this.resultListener != null)
            this.resultListener.onResult(result, compute());

    }

    public void setResultListener(ResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener<T> {
        void onResult(Status status, T value);
    }
}
