/*
 * Completion handler for a send attempt. A non-COMPLETED status cancels the sending while
 * retryCount is below 5, and from 5 on only resets the count to 0. A COMPLETED status does
 * nothing.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;

class RetryCompleteListener implements GattTask.CompleteListener
{

    final SideSelectionFragment fragment;

    RetryCompleteListener(SideSelectionFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onComplete(GattTask.Status status)
    {
        if (status != GattTask.Status.COMPLETED)
        {
            if (fragment.retryCount < 5)
            {
                fragment.cancelSending();
            } else
            {
                fragment.retryCount = 0;
            }
        }
    }

}
