/*
 * Handles the end of a firmware upload GATT task. Whatever the status, it first unlocks
 * navigation, touch input and the drawer and clears the upload progress views. On completion it
 * stores 1165 under Installed_Firmware_Version, disconnects a connected device and shows a
 * finishing progress message, which FirmwareDoneRunnable replaces after 20 seconds. On any other
 * status it calls startUpload again, unless the fragment's pendingRequests counter equals 5; in
 * that case it resets the counter and shows a dialog whose buttons are handled by
 * RetryUploadListener and CancelClickListener.
 */
package com.cyteria.ibedflex.device;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

import b.a.a.gatt.GattTask;
import b.a.a.gatt.ResultGattTask;

class FirmwareUpdateListener implements ResultGattTask.ResultListener {
    final SleepSummaryFragment fragment;

    FirmwareUpdateListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(GattTask.Status status, Object statusCode) {
        MainActivity2 activity = fragment.activity;
        // The unlocking runs before the status check, so both outcomes leave the screen usable.
        activity.navigationLocked = false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        fragment.uploadProgressLayout.setVisibility(View.GONE);
        fragment.activity.setDrawerLocked(false);
        fragment.uploadingText.setText("");
        fragment.percentageText.setText("");

        if (status == GattTask.Status.COMPLETED) {
            AppUtils.saveInt("Installed_Firmware_Version", 1165, fragment.activity);
            // The device is disconnected and its reference cleared only while it is still
            // connected; otherwise the reference is kept.
            if (fragment.device != null && fragment.device.isConnected()) {
                fragment.disconnectDevice();
                fragment.device = null;
            }
            fragment.activity.setProgressVisible(true, fragment.getActivity().getResources().getString(R.string.finish_firmware_update));
            // A new main-looper Handler replaces fragment.handler, so the done step runs on the UI
            // thread 20000 ms, or 20 s, later.
            fragment.handler = new Handler(Looper.getMainLooper());
            fragment.handler.postDelayed(new FirmwareDoneRunnable(this), 20000);
        } else {
            // Only exactly 5 shows the dialog, and the counter goes back to 0 before the dialog is
            // built.
            if (fragment.pendingRequests == 5) {
                fragment.pendingRequests = 0;
                // If building or showing the dialog throws, the exception is only printed and no
                // dialog appears.
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                    dialog.setTitle(R.string.atencion);
                    dialog.setMessage(R.string.imposible_conectar);
                    dialog.setPositiveButton(R.string.reintentar, new RetryUploadListener(this));
                    dialog.setNegativeButton(R.string.cancelar, new CancelClickListener(this));
                    dialog.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fragment.startUpload();
            }
        }
    }
}
