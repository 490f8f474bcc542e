/*
 * Accept button after the test ends. It cancels the dialog, marks the fragment as not connected,
 * resets the shared retry counter to zero, then reads the device state again.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class TestLostConfirmListener implements DialogInterface.OnClickListener
{
    final StopTestRunnable owner;

    TestLostConfirmListener(StopTestRunnable owner)
    {
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        dialog.cancel();

        owner.countdownTask.testListener.fragment.connected=false;
        owner.countdownTask.testListener.fragment.retryCount=0;
        owner.countdownTask.testListener.fragment.readDeviceState();
    }
}
