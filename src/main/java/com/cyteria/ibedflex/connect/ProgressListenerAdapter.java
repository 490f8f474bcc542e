/*
 * GATT progress callback for SettingsFragment2 whose onProgress has an empty body, so every
 * progress value is discarded.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;

class ProgressListenerAdapter
    implements GattTask.ProgressListener
{
    final SettingsFragment2 owner;

    ProgressListenerAdapter(SettingsFragment2 fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onProgress(int p){

    }
}
