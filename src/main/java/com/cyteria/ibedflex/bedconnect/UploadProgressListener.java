package com.cyteria.ibedflex.bedconnect;

import android.app.Activity;

import b.a.a.gatt.GattTask;

/**
 * Recibe el progreso de la configuración
 */

class UploadProgressListener implements GattTask.ProgressListener {
    final CheckStatusFragment owner;

    UploadProgressListener(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onProgress(int progress) {
        Activity activity = owner.getActivity();
        // Progress that arrives while owner.getActivity() is null is dropped, not posted.
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdateRunnable(this,
                    progress));
        }
    }
}
