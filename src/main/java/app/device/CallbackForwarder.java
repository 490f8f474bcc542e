/*
 * Passes each status and result unchanged to the wrapped listener, so a GATT task's outcome
 * reaches the caller's callback; the device is only held alongside it.
 */
package app.device;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

class CallbackForwarder implements ResultGattTask.ResultListener {
    final CuffDevice device;
    final ResultGattTask.ResultListener callback;

    CallbackForwarder(CuffDevice device, ResultGattTask.ResultListener callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onResult(GattTask.Status status, Object result) {
        this.callback.onResult(status, result);
    }
}
