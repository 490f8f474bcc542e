/*
 * Handles the result of a profile report task for SettingsFragment2 and retries on failure.
 * Success sets the fragment's connected flag. Each failure counts an attempt on the fragment,
 * waits 200 ms and calls applyValveStates again with the same list. On the fifth failure the
 * counter resets and a non-cancelable dialog offers retry or cancel, handled by
 * ConfirmClickListener and ValveRetryCancelListener.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;
import app.device.protocol.ProfileReport;

import java.util.ArrayList;

class RetryOnStateListener
    implements ResultGattTask.ResultListener<ProfileReport>
{
    final SettingsFragment2 owner;
    final ArrayList list;
 
    RetryOnStateListener(SettingsFragment2 fragment, ArrayList states)
    {
        super();
        owner = fragment;
        list = states;
    }

    @Override
    public void onResult(GattTask.Status status, ProfileReport report){
        if( status == GattTask.Status.COMPLETED ) {
            owner.connected = true;
        } else {
            owner.attempts++;
            // attempts lives on the fragment, so the count is shared by every listener of this
            // kind: with attempts at 4, one more failure makes 5, resets it to 0 and ends the
            // automatic loop with the dialog.
            if (owner.attempts == 5) {
                owner.attempts = 0;
                try {
                    if (owner.activity != null && owner.activity.isProgressVisible()) {
                        owner.activity.setProgressVisible(false, (String) null);
                    }
                    owner.notifSwitch.setEnabled(true);
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(owner.getActivity(), R.style.DialogCustomTheme);
                    dialog.setTitle(R.string.atencion);
                    dialog.setMessage(R.string.imposible_conectar);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.reintentar, new ConfirmClickListener( this ));
                    dialog.setNegativeButton(R.string.cancelar, new ValveRetryCancelListener( this ));
                    dialog.create().show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // The sleep blocks whatever thread delivered this callback for 200 ms before the
                // next try is started.
                Thread.sleep(200);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            owner.applyValveStates( this.list );
        }
    }

}
