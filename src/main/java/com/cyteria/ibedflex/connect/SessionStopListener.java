/*
 * Turns the result of BluetoothConnectFragment's izquierdo stop task into UI feedback, using the
 * StopDreamTask.StopResult values. A completed task reporting STOPPED shows the stopped-session
 * alert, and WAS_NOT_RUNNING shows the sin_ses_run notice. Any other result shows the
 * cannot-connect alert after hiding progress. A failed task goes to connectWithRetry, which reruns
 * connectBySide up to the fifth failure.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import app.bed.command.StopLeftDreamTask;
import app.bed.command.StopDreamTask;
import b.a.a.gatt.GattTask;

/**
 * Handles the result of the left-side stop task started with runStopLeftTask.
 */
class SessionStopListener implements StopLeftDreamTask.StopLeftCallback {

    final BluetoothConnectFragment owner;

    SessionStopListener(BluetoothConnectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(GattTask.Status status, StopDreamTask.StopResult result) {

        if (status == GattTask.Status.COMPLETED) {

            if (result == StopDreamTask.StopResult.STOPPED) {
                owner.showStoppedSession();
            }else if(result == StopDreamTask.StopResult.WAS_NOT_RUNNING){
                if (owner.activity.isProgressVisible()) {
                    owner.activity.setProgressVisible(false, null);
                }

                // Progress is already hidden, so a detached fragment just skips the alert.
                if (owner.getActivity() == null)
                    return;

                AppUtils.showAlert(R.string.aviso, R.string.sin_ses_run,
                        owner.getActivity());
            } else {

                if (owner.activity.isProgressVisible()) {
                    owner.activity.setProgressVisible(false, null);
                }

                if (owner.getActivity() == null)
                    return;

                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar,
                        owner.getActivity());
            }
        } else {
            owner.connectWithRetry(owner.device);
        }
    }
}
