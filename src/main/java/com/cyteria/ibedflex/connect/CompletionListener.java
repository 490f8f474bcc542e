/*
 * Reacts to the end of a GATT task for BluetoothConnectFragment: any status other than COMPLETED
 * makes the fragment stop scanning.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;

class CompletionListener
    implements GattTask.CompleteListener
{
    final BluetoothConnectFragment owner;
 
    CompletionListener(BluetoothConnectFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onComplete(GattTask.Status status) {
        if (status != GattTask.Status.COMPLETED) {
            this.owner.stopScanning();
        }
    }
}
