/*
 * Left-calibration callback that moves straight on to the upload, passing startUpload the cuff and
 * weight it was built with.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;
import app.bed.command.LeftCalibrationController;

class LeftCalibrationUploadCallback implements LeftCalibrationController.LeftCalibrationCallback {
    final SideSelectionFragment fragment;

    final CuffDevice device;

    final double weight;

    LeftCalibrationUploadCallback(SideSelectionFragment frag, CuffDevice dev, double weight) {
        this.fragment = frag;
        this.device = dev;
        this.weight = weight;
    }

    @Override
    public void onResult(GattTask.Status status, LeftCalibrationController.LeftCalibrationResult result) {
        // The upload starts whatever status and result are reported.
        fragment.startUpload(device, weight);
    }
}
