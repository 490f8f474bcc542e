/*
 * Mirrors GATT task progress into the fragment's progressBar and percentText and keeps the scaled
 * value in fragment.progress.
 */
package com.cyteria.ibedflex.profile;

import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;

class ProgressUpdateListener implements GattTask.ProgressListener {
    final SideSelectionFragment fragment;

    ProgressUpdateListener(SideSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int percent) {
        // Only values up to 80 are shown, scaled down by ten for the progress bar
        if (percent < 81) {
            // Integer division drops the remainder: 57 gives 5 and 80 gives 8, so this listener
            // never moves the bar past 8.
            fragment.progress = percent / 10;
            fragment.progressBar.setProgress(fragment.progress);
            TextView view = fragment.percentText;
            view.setText(fragment.getString(R.string.message_percent2, fragment.progress));
        }
    }
}
