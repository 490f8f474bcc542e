/*
 * Receives GATT task progress values and discards them, so progress shows nothing through this
 * listener.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;

class ProgressListener implements GattTask.ProgressListener {
    final ProfileSendFragment owner;

    ProgressListener(ProfileSendFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int value) {
    }
}
