/*
 * Applies one upload progress value on the UI thread, where UploadProgressListener posts it, and
 * sets both the progress bar and the percentage text.
 */
package com.cyteria.ibedflex.bedconnect;

import com.derucci.ngmatt.derucci.R;

/**
 * Se ejecuta cuando actualiza el progreso de la configuración
 */

class ProgressUpdateRunnable implements Runnable {
    final UploadProgressListener owner;
    final int percent;

    ProgressUpdateRunnable(UploadProgressListener progressListener, int newLevel) {
        owner = progressListener;
        percent = newLevel;
    }

    @Override
    public void run() {
        owner.owner.progressBar.setProgress(percent);
        // The message_percent string is formatted with percent as its only argument.
        owner.owner.percentageText.setText(
                owner.owner.getString(R.string.message_percent, percent));
    }
}
