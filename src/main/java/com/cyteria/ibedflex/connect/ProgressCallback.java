/*
 * Receives GATT task progress and forwards each percent to the UI thread through ProgressRunnable;
 * updates are dropped while the fragment has no activity.
 */
package com.cyteria.ibedflex.connect;

import android.app.Activity;

import b.a.a.gatt.GattTask;

class ProgressCallback implements GattTask.ProgressListener
{
    final SettingsFragment owner;

    ProgressCallback(SettingsFragment owner)
    {
        this.owner=owner;
    }

    @Override
    public void onProgress(int percent)
    {
        Activity activity=owner.getActivity();
        if (activity != null)
            activity.runOnUiThread(new ProgressRunnable(this, percent));
    }
}
