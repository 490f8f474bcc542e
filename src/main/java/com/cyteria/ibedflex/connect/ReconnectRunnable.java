package com.cyteria.ibedflex.connect;

class ReconnectRunnable implements Runnable {
    final ReconnectScanListener owner;

    ReconnectRunnable(ReconnectScanListener listener) {
        this.owner = listener;
    }

    /**
     * Runs on the UI thread after ReconnectScanListener has stored the matched device in the
     * owner.
     */
    public void run() {
        SettingsFragment2.access$1800(this.owner.owner, this.owner.owner.device);
    }
}
