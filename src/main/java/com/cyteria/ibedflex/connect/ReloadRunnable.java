/*
 * Restarts scanning and connecting for the device currently held by the scan listener's owning
 * fragment.
 */
package com.cyteria.ibedflex.connect;

class ReloadRunnable implements Runnable
{
    final MacScanListener holder;

    ReloadRunnable(MacScanListener holder)
    {
        this.holder=holder;
    }

    @Override
    public void run()
    {
        holder.owner.scanAndConnect(holder.owner.device);
    }
}
