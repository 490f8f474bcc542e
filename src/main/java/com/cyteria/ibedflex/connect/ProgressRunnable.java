/*
 * Applies one progress value on the UI thread. It sets both the bar and the percentage label from
 * the same percent, so the two stay in step; the label is formatted with the message_percent
 * string.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;

class ProgressRunnable implements Runnable
{
    final ProgressCallback progressCallback;
    final int percent;

    ProgressRunnable(ProgressCallback progressCallback, int percent)
    {
        this.progressCallback=progressCallback;
        this.percent=percent;
    }

    @Override
    public void run()
    {
        progressCallback.owner.progressBar.setProgress(percent);

        progressCallback.owner.percentageText
                .setText(progressCallback.owner
                        .getString(R.string.message_percent, percent));
    }
}
