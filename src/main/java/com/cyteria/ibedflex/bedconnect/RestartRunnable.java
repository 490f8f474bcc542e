package com.cyteria.ibedflex.bedconnect;

/**
 * Reinicia el escaneo tras la actualización
 * del firmware
 */

class RestartRunnable implements Runnable {
    final FirmwareDoneListener owner;

    RestartRunnable(FirmwareDoneListener view) {
        owner = view;
    }

    @Override
    public void run() {
        // It reaches CheckStatusFragment through FirmwareDoneListener and ConnectionResultCallback
        // to scan again.
        owner.owner.owner.startScanning();
    }
}
