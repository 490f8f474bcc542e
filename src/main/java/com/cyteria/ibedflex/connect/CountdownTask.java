/*
 * Timer task run once a second during the test that counts down each MAC in the fragment's
 * pendingMacs map. For each entry it sets the progress percentage from the current count,
 * decrements the count, and posts a progress update to the UI thread. It posts StopTestRunnable
 * once the decremented count is zero or below.
 */
package com.cyteria.ibedflex.connect;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask
{
    final StartTestListener testListener;
    final Timer timer;

    CountdownTask(StartTestListener testListener, Timer timer)
    {
        this.testListener=testListener;
        this.timer=timer;
    }

    @Override
    public void run()
    {
        // verify if there are mac removals pending
        if (testListener.fragment.pendingMacs.size() != 0)
        {
            // go through all macs and update progress
            for (Map.Entry<String, Integer> entry :
                    testListener.fragment.pendingMacs.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());

                // calculate current progress percentage
                int countDown=Integer.parseInt(entry.getValue().toString());
                // Progress is the count times 100 over the listener's percent, e.g. count 15 with
                // percent 30 gives 50. Integer division rounds down, and a percent of zero throws
                // ArithmeticException.
                testListener.fragment.progressValue=(countDown * 100) / testListener.percent;

                // decrement mac count
                String currentMac=String.valueOf(entry.getKey());

                // The value stored here is one less than the count used for the progress just
                // computed.
                testListener.fragment.pendingMacs
                        .put(currentMac, testListener.fragment.pendingMacs.get(currentMac) - 1);

                // update UI progress
                if (testListener.fragment.getActivity() != null)
                    testListener.fragment.getActivity().runOnUiThread(new UpdateProgressRunnable(this));

                // With the stored count already decremented, subtracting one again fires when it
                // has reached 0 or below, e.g. stored 1 becomes 0, and 0 - 1 is negative. Nothing
                // is posted while the fragment has no activity.
                if ((testListener.fragment.pendingMacs.get(currentMac) - 1) < 0)
                {
                    if (testListener.fragment.getActivity() != null)
                        testListener.fragment.getActivity().runOnUiThread(new StopTestRunnable(this));
                }
            }
        }
    }

}
