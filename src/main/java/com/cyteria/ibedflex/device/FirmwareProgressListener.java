/*
 * Receives upload progress values from a GATT task and posts each one to the UI thread, where
 * ProgressUpdateRunnable shows it.
 */
package com.cyteria.ibedflex.device;

import android.app.Activity;

import b.a.a.gatt.GattTask;

class FirmwareProgressListener implements GattTask.ProgressListener {
    final SleepSummaryFragment fragment;

    FirmwareProgressListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int progress) {
        Activity activity = fragment.getActivity();
        // getActivity() is null once the fragment is detached, so progress reported then is
        // dropped.
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdateRunnable(this, progress));
        }
    }
}
