package com.cyteria.ibedflex.bed2;

/**
 * This is posted through runOnUiThread, so the connection starts on the UI thread.
 */
class NotifyTask implements Runnable {

    final ScanResultHandler owner;

    NotifyTask( ScanResultHandler handler ) {
        this.owner = handler;
    }

    @Override
    public void run() {
        this.owner.owner.startConnection();
    }
}
