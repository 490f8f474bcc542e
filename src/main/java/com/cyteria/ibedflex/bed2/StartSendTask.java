/*
 * Runnable that starts a send on the ScanResultListener's owner. It passes that owner's cuff field
 * as it stands when run, not when the task was built.
 */
package com.cyteria.ibedflex.bed2;

class StartSendTask implements Runnable {

    final ScanResultListener owner;

    StartSendTask( ScanResultListener listener ) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Runs on the UI thread and starts sending to the matched device.
        this.owner.owner.startSend( this.owner.owner.cuff );
    }
}
