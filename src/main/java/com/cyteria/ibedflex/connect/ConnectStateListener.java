/*
 * Receives the outcome of stopping sessions on both sides for BluetoothConnectFragment. A GATT
 * task that did not complete triggers connectWithRetry on the fragment's device. A completed one
 * branches on StopResult: STOPPED hands over to showStoppedSession. WAS_NOT_RUNNING, or any other
 * result, hides the activity's progress indicator and shows a no-running-session notice or a
 * cannot-connect warning respectively.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

import b.a.a.gatt.GattTask;
import app.bed.command.StopBothDreamTask;
import app.bed.command.StopDreamTask;

class ConnectStateListener
    implements StopBothDreamTask.StopBothCallback
{
    final BluetoothConnectFragment owner;
 
    ConnectStateListener(BluetoothConnectFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onResult(GattTask.Status status, StopDreamTask.StopResult result){
        if( status == GattTask.Status.COMPLETED){
            if (result == StopDreamTask.StopResult.STOPPED) {
                this.owner.showStoppedSession();
            } else if (result == StopDreamTask.StopResult.WAS_NOT_RUNNING) {
                if (this.owner.activity.isProgressVisible()) {
                    this.owner.activity.setProgressVisible(false, (String) null);
                }
                // getActivity() is null once the fragment is detached, so the alert is skipped
                // instead of being built without a context.
                if (this.owner.getActivity() != null) {
                    AppUtils.showAlert(R.string.aviso, R.string.sin_ses_run, this.owner.getActivity());
                    return;
                }
                return;
            } else {
                if (this.owner.activity.isProgressVisible()) {
                    this.owner.activity.setProgressVisible(false, (String) null);
                }
                if (this.owner.getActivity() != null) {
                    AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, this.owner.getActivity());
                    return;
                }
                return;
            }
        } else {
            this.owner.connectWithRetry(this.owner.device);
        }
    }

}
