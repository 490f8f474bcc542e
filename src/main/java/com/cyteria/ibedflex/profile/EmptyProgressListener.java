/*
 * Progress listener that ignores every update, for GATT tasks that need a listener but show no
 * progress.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;

class EmptyProgressListener implements GattTask.ProgressListener {
    final SideSelectionFragment fragment;

    EmptyProgressListener(SideSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int percent) {

    }
}
