/*
 * Ends the test on the UI thread once CountdownTask sees a count run out. It cancels the timer,
 * hides the progress, unlocks navigation and re-enables the notification switch. It then shows a
 * non-cancelable dialog whose only button, handled by TestLostConfirmListener, goes on to read the
 * device state.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class StopTestRunnable implements Runnable
{
    final CountdownTask countdownTask;

    StopTestRunnable(CountdownTask countdownTask)
    {
        this.countdownTask=countdownTask;
    }

    @Override
    public void run()
    {
        // Timer.cancel lets a tick already running finish but schedules no further ones.
        countdownTask.timer.cancel();
        //... hide progress
        countdownTask.testListener.fragment.progressLayout.setVisibility(View.GONE);
        // re-enable navigation
        countdownTask.testListener.fragment.activity.navigationLocked=false;
        // enable notifications checkbox
        countdownTask.testListener.fragment.notifSwitch.setEnabled(true);

        // countdown finished, show message
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                .Builder(countdownTask.testListener.fragment.activity, R.style.DialogCustomTheme);
        builder.setTitle(countdownTask.testListener.fragment.getResources().getString(R.string.atencion));
        builder.setMessage(countdownTask.testListener.fragment.getResources()
                .getString(R.string.cont_test_perdidas));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.aceptar, new TestLostConfirmListener(this));
        builder.create().show();
    }
}
