/*
 * Handles the answer to a forced session start for the device held by a SessionStartCallback. A
 * non-null response is kept as the fragment's status text and leads straight to registering and
 * connecting. A null response counts as one failed try and restarts the device check. On the fifth
 * failure in a row the counter is reset and a retry-or-cancel dialog is shown instead.
 */
package com.cyteria.ibedflex.connect;

import app.bed.command.ForceSessionStartController.ForceSessionStartResponse;

import com.derucci.ngmatt.derucci.R;

class ConnectResultRunnable implements Runnable
{
    final SessionStartCallback connectCallback;
    final ForceSessionStartResponse result;

    ConnectResultRunnable(SessionStartCallback connectCallback, ForceSessionStartResponse result)
    {
        this.connectCallback=connectCallback;
        this.result=result;
    }

    @Override
    public void run()
    {
        if (result != null)
        {
            // got response, run actual test
            connectCallback.fragment.statusText=result.toString();
            // A good response ends the failure streak, so any later failures start counting from
            // zero again.
            connectCallback.fragment.retryCount=0;
            connectCallback.fragment.registerAndConnect(connectCallback.device);
        }
        else
        {
            // response is null. retry
            connectCallback.fragment.retryCount++;

            // Equality is checked after the increment: null responses one to four each go back to
            // the device check, and the fifth gives 5, which shows the dialog.
            if (connectCallback.fragment.retryCount == 5)
            {
                connectCallback.fragment.retryCount=0;
                // The progress goes first, as in ConnectStatusCallback: left up, it kept the
                // screen from taking touches after Cancel.
                connectCallback.fragment.activity.setProgressVisible(false, null);
                connectCallback.fragment.notifSwitch.setEnabled(true);
                // show dialog
                try
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                            .Builder(connectCallback.fragment.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.reintentar, new RestartDialogListener(this));
                    builder.setNegativeButton(R.string.cancelar, new DismissAlertListener(this));
                    builder.create().show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                connectCallback.fragment.startDeviceCheck(connectCallback.device);
            }
        }
    }
}
