/*
 * Receives clock-sync progress from connectDevice and, while the fragment is attached, posts an
 * EmptyRunnable to the UI thread; the progress value is not read.
 */
package com.cyteria.ibedflex.connect;

import b.a.a.gatt.GattTask;

class ScanProgressListener implements GattTask.ProgressListener {

    final BluetoothConnectFragment owner;

    ScanProgressListener(BluetoothConnectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new EmptyRunnable(this));
        }
    }
}
