/*
 * Runs on the main thread once the post-update wait set up by UpdateStateListener has passed. It
 * hides the waiting progress, then shows an information dialog.
 */
package com.cyteria.ibedflex.connect;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class FinishUpdateRunnable implements Runnable
{
    final UpdateStateListener updateListener;

    FinishUpdateRunnable(UpdateStateListener updateStateListener)
    {
        this.updateListener=updateStateListener;
    }

    @Override
    public void run()
    {
        // update has finished
        updateListener.owner.activity.setProgressVisible(false, null);
        AppUtils.showDialog(R.string.info, R.string.act_ok, updateListener.owner.activity);
    }
}
