package com.cyteria.ibedflex.bedconnect;

import app.device.CuffDevice;
import app.device.protocol.ProfileReport;

/**
 * Implementación para obtener el estado de la cama en sus sensores
 */

class ReadCallback implements CuffDevice.ReadingListener {
    final CheckStatusFragment owner;

    ReadCallback(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onReading(ProfileReport report) {
        report.getPressureValues();
        // tubeItems is replaced with the latest report's pressure values, and earlier values are
        // not kept.
        owner.tubeItems = report.getPressureValues();
    }
}
