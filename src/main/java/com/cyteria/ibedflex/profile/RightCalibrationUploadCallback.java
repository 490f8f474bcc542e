/*
 * Right-calibration callback that starts the upload with the cuff and weight it was built with.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;
import app.bed.command.RightCalibrationController;

class RightCalibrationUploadCallback implements RightCalibrationController.RightCalibrationCallback {
    final SideSelectionFragment fragment;

    final CuffDevice device;

    final double weight;

    RightCalibrationUploadCallback(SideSelectionFragment frag, CuffDevice dev, double weight) {
        this.fragment = frag;
        this.device = dev;
        this.weight = weight;
    }

    @Override
    public void onResult(GattTask.Status status, RightCalibrationController.RightCalibrationResult result) {
        // The upload begins whatever status and result are reported.
        fragment.startUpload(device, weight);
    }
}
