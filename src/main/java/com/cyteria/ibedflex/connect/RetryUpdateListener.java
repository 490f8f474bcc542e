/*
 * Retry button of the firmware update failure dialog. After dismissing the dialog, and only while
 * the fragment has an activity, it disconnects the device connector before starting the upload
 * again, so the new attempt starts from no connection.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class RetryUpdateListener implements DialogInterface.OnClickListener
{
    final UpdateStateListener updateListener;

    RetryUpdateListener(UpdateStateListener updateStateListener)
    {
        this.updateListener=updateStateListener;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        // re try
        dialog.dismiss();
        if (updateListener.owner.getActivity() != null)
        {
            updateListener.owner.activity.deviceConnector.disconnect();
            // restart firmware upload process
            updateListener.owner.startFirmwareUpload();
        }
    }
}
