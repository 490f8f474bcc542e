/*
 * Runnable held by a CountdownTask that copies the fragment's progressValue into progressBar and
 * into percentageText. Because it touches views, it must run on the UI thread.
 */
package com.cyteria.ibedflex.connect;

import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;

class UpdateProgressRunnable implements Runnable {
    final CountdownTask owner;

    UpdateProgressRunnable(CountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.testListener.fragment.progressBar.setProgress(this.owner.testListener.fragment.progressValue);
        TextView percentView = this.owner.testListener.fragment.percentageText;
        SettingsFragment2 settings = this.owner.testListener.fragment;
        // progressValue is boxed into an Object[] as the single format argument of
        // message_percent.
        percentView.setText(settings.getString(R.string.message_percent, new Object[]{settings.progressValue}));
    }
}
