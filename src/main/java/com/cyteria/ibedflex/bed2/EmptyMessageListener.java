/*
 * Reading listener for calibration that accepts each ProfileReport and does nothing with it, so
 * every reading delivered here is discarded.
 */
package com.cyteria.ibedflex.bed2;

import app.device.CuffDevice;
import app.device.protocol.ProfileReport;

class EmptyMessageListener implements CuffDevice.ReadingListener {

    final PhysicalCalibrationFragment owner;

    EmptyMessageListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReading(ProfileReport profileReport) {}

}
