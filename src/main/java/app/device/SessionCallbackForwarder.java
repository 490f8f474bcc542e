/*
 * Session listener that passes each status and typed ProfileReport straight on to a generic result
 * callback, so session outcomes reach callers that expect the untyped listener.
 */
package app.device;

import app.device.protocol.ProfileReport;
import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

class SessionCallbackForwarder implements Session.SessionListener {
    final CuffDevice device;
    final ResultGattTask.ResultListener callback;

    SessionCallbackForwarder(CuffDevice device, ResultGattTask.ResultListener callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onResult(GattTask.Status status, ProfileReport result) {
        this.callback.onResult(status, result);
    }
}
