/*
 * Runnable that starts the connection by calling startConnection on the screen reached through the
 * ScanResultHandler's owner.
 */
package com.cyteria.ibedflex.bed2;

/**
 * This is posted through runOnUiThread, so the connection starts on the UI thread.
 */
class StartConnectionTask implements Runnable {

    final ScanResultHandler owner;

    StartConnectionTask( ScanResultHandler handler ) {
        this.owner = handler;
    }

    @Override
    public void run() {
        this.owner.owner.startConnection();
    }
}
