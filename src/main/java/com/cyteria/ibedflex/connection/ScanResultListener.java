/*
 * Status listener installed after a successful connection. It counts statuses in the shared
 * errorCount and keeps cuff pressures until the shared reconnecting flag is set.
 */
package com.cyteria.ibedflex.connection;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;

class ScanResultListener implements CuffDevice.StatusListener {
    final ConnectionStateHandler owner;

    ScanResultListener(ConnectionStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(CuffStatus cuffStatus) {
        if (!owner.owner.reconnecting) {
            owner.owner.errorCount++;
            // Starting from errorCount 0, the sixth status makes it 6, which exceeds 5 and sets
            // reconnecting, so later statuses are ignored.
            if (owner.owner.errorCount > 5) {
                owner.owner.reconnecting = true;
            }
            // A status with at least one pressure ends collection at once and keeps that pressure
            // list in savedTubes.
            if ((cuffStatus.getPressures() != null) && (cuffStatus.getPressures().size() > 0)) {
                owner.owner.reconnecting = true;
                owner.owner.savedTubes = cuffStatus.getPressures();
            }
        }
    }
}
