/*
 * UI-thread step after the scan matches the target device: it asks the settings fragment to
 * connect.
 */
package com.cyteria.ibedflex.connect;

class RefreshRunnable implements Runnable
{
    final DeviceScanCallback owner;

    RefreshRunnable(DeviceScanCallback owner)
    {
        this.owner=owner;
    }

    @Override
    public void run()
    {
        owner.owner.connectDevice();
    }
}
