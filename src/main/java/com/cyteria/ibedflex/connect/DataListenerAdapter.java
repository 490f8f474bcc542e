/*
 * Implements GATT notify callbacks for SettingsFragment2 with an empty onNotify, so every
 * notification's bytes and flag are dropped.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;

class DataListenerAdapter
    implements GattTask.NotifyListener
{
    final SettingsFragment2 owner;

    DataListenerAdapter(SettingsFragment2 fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onNotify(byte[] data, byte[] extra, byte flag){
    }
}
