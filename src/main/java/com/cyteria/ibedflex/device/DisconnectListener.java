/*
 * GATT task completion callback: a COMPLETED status is only logged, while any other status makes
 * the fragment run disconnectDevice.
 */
package com.cyteria.ibedflex.device;

import android.util.Log;

import b.a.a.gatt.GattTask;

class DisconnectListener implements GattTask.CompleteListener {

    final SleepSummaryFragment fragment;

    DisconnectListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status == GattTask.Status.COMPLETED) {
            Log.d("****** MMM", "Desconectado:" + status.toString());
        } else {
            fragment.disconnectDevice();
        }
    }
}
