/*
 * Reacts to the end of a disconnect task. Success is only logged. Any other status is logged and
 * calls disconnect again while disconnectCount is below 5; otherwise the counter is reset to 0 and
 * no further attempt is made.
 */
package com.cyteria.ibedflex.connection;

import android.util.Log;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.GattTask.Status;

class DisconnectCallback implements GattTask.CompleteListener {
    final BedSessionManager owner;

    DisconnectCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Status status) {
        if (status == Status.COMPLETED) {
            Log.d(BedSessionManager.LOG_TAG, "PreviousChecks - Desconectado:" + status.toString());
            return;
        }
        Log.d(BedSessionManager.LOG_TAG, "PreviousChecks - Tratando de desconectar:" + status.toString());
        if (this.owner.disconnectCount < 5) {
            this.owner.disconnect();
        } else {
            this.owner.disconnectCount = 0;
        }
    }
}
