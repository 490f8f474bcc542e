package com.cyteria.ibedflex.bedconnect;

/**
 * Se ejecuta de forma asincrona cuando se encuentra la cama para conectar dispositivo
 */

class ScanFoundRunnable implements Runnable {
    final ScanResultCallback owner;

    ScanFoundRunnable(ScanResultCallback view) {
        owner = view;
    }

    /**
     * This runs on the UI thread after ScanResultCallback has matched the bed's address.
     */
    @Override
    public void run() {
        owner.owner.connectDevice();
    }
}
