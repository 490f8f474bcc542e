/*
 * Runs on the UI thread to show one progress value, setting the fragment's progress bar and
 * filling its percentage text from the message_percent format string.
 */
package com.cyteria.ibedflex.device;

import com.derucci.ngmatt.derucci.R;

class ProgressUpdateRunnable implements Runnable {
    final FirmwareProgressListener owner;
    final int percent;

    ProgressUpdateRunnable(FirmwareProgressListener owner, int percent) {
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        owner.fragment.progressLine.setProgress(percent);
        owner.fragment.percentageText.setText(owner.fragment.getString(R.string.message_percent, percent));
    }
}
