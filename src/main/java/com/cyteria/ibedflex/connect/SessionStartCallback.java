/*
 * Callback for a force-session-start command. It hands the response to ConnectResultRunnable on
 * the UI thread, together with itself, so that the runnable can reach fragment and device.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;
import app.bed.command.ForceSessionStartController;

class SessionStartCallback implements ForceSessionStartController.ForceSessionStartCallback
{
    final SettingsFragment2 fragment;
    /**
     * Kept for ConnectResultRunnable, which receives this callback; onResult itself does not read
     * it.
     */
    final CuffDevice device;

    SessionStartCallback(SettingsFragment2 fragment, CuffDevice device)
    {
        this.fragment=fragment;
        this.device=device;
    }

    @Override
    public void onResult(GattTask.Status status, ForceSessionStartController.ForceSessionStartResponse results)
    {
        // runOnUiThread moves handling to the main thread. The status is ignored; only a null
        // result is treated as a failure.
        fragment.getActivity().runOnUiThread(new ConnectResultRunnable(this, results));
    }
}
