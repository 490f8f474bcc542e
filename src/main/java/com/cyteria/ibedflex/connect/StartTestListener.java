/*
 * Confirm button that starts the test. It cancels the dialog, locks navigation, shows a full
 * progress bar tinted with the accent color, and disables the notification switch. It then starts
 * a timer that runs CountdownTask every second after a one-second delay. StopTestRunnable later
 * cancels that timer and undoes the lock and the disabled switch.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

import java.util.Timer;

class StartTestListener implements DialogInterface.OnClickListener
{
    final SettingsFragment2 fragment;
    /**
     * Divisor CountdownTask uses to turn each remaining count into a progress percentage.
     */
    final int percent;

    StartTestListener(SettingsFragment2 fragment, int percent)
    {
        this.fragment=fragment;
        this.percent=percent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // close dialog
        dialogInterface.cancel();

        // lock navigation
        fragment.activity.navigationLocked=true;

        // show progress
        fragment.uploadingText.setText(fragment.getString(R.string.test_perdidas));
        fragment.progressBar.getProgressDrawable()
                .setColorFilter(fragment.getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
        fragment.progressBar.getIndeterminateDrawable()
                .setColorFilter(fragment.getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);

        // The bar starts full, and CountdownTask lowers the progress value from there.
        fragment.progressBar.setProgress(100);
        // show progress bar
        fragment.progressLayout.setVisibility(View.VISIBLE);
        // clear percentage text
        fragment.percentageText.setText("");

        // disable notifications checkbox until the test ends
        fragment.notifSwitch.setEnabled(false);

        Timer timer=new Timer();

        timer.scheduleAtFixedRate(new CountdownTask(this, timer), 1000, 1000);
    }
}
