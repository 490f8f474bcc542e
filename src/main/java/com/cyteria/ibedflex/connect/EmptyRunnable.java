/*
 * Posted by ScanProgressListener on each progress update; its run does nothing.
 */
package com.cyteria.ibedflex.connect;

class EmptyRunnable implements Runnable {
    final ScanProgressListener owner;

    EmptyRunnable(ScanProgressListener owner) {
        this.owner = owner;
    }

    @Override public void run() {
    }
}
