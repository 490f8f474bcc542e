/*
 * Completion listener that disconnects the fragment's device on any status other than COMPLETED
 * and does nothing on success.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;

class ConnectionDoneCallback implements GattTask.CompleteListener
{
    final SettingsFragment2 fragment;

    ConnectionDoneCallback(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void onComplete(GattTask.Status status)
    {
        if (status != GattTask.Status.COMPLETED)
        {
            // disconnect
            fragment.disconnectDevice();
        }
    }
}
