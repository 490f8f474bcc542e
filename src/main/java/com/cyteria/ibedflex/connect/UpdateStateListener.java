/*
 * Handles the result of the firmware upload task. Every result first unlocks navigation and the
 * drawer and clears the update and progress views. On COMPLETED it saves the installed version,
 * disconnects a still-connected device, and shows a waiting progress that FinishUpdateRunnable
 * ends after 20 seconds. Otherwise it restarts the upload, or when connectAttempts equals 5 it
 * resets that count and offers retry or cancel.
 */
package com.cyteria.ibedflex.connect;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class UpdateStateListener implements ResultGattTask.ResultListener
{
    final SettingsFragment owner;

    UpdateStateListener(SettingsFragment owner)
    {
        this.owner=owner;
    }

    @Override
    public void onResult(GattTask.Status status, Object result)
    {
        // activity is not locked
        owner.activity.navigationLocked=false;
        // hide update layout
        owner.updateLayout.setVisibility(View.GONE);
        // unlock navigation drawer
        owner.activity.setDrawerLocked(false);

        // hide progress
        owner.progressLayout.setVisibility(View.GONE);
        owner.uploadingText.setText("");
        owner.percentageText.setText("");

        // check for errors. Max attempts is 5.
        if (status == GattTask.Status.COMPLETED)
        {
            // save installed version for future reference
            AppUtils.saveValue("Installed_Firmware_Version", 1165, owner.activity);

            // The device is disconnected only when still connected, and the reference is cleared
            // either way inside this check so it is not reused.
            if (owner.device != null && owner.device.isConnected())
            {
                // disconnect
                owner.disconnectDevice();
                owner.device = null;
            }

            // show progress while the device finishes updating, wait 20 seconds
            owner.activity.setProgressVisible(true, owner.getActivity().getResources()
                    .getString(R.string.finish_firmware_update));
            // A new main-looper handler is kept on the owner so the delayed finish runs on the UI
            // thread.
            owner.handler = new Handler(Looper.getMainLooper());
            owner.handler.postDelayed(new FinishUpdateRunnable(this), 20000);
        }
        else if (owner.connectAttempts == 5)
        {
            // The count is reset before the dialog, so a retry starts from zero.
            owner.connectAttempts = 0;
            // show dialog
            try
            {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                        .Builder(owner.getActivity(), R.style.DialogCustomTheme);
                builder.setTitle(R.string.atencion);
                builder.setMessage(R.string.imposible_conectar);

                // Unlike the connect failure dialogs, this one stays cancelable, so back can close
                // it without either button running.
                builder.setPositiveButton(R.string.reintentar, new RetryUpdateListener(this));
                builder.setNegativeButton(R.string.cancelar, new DismissUpdateListener(this));
                builder.create().show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Any other failure retries the upload at once, with no dialog.
            owner.startFirmwareUpload();
        }
    }
}
