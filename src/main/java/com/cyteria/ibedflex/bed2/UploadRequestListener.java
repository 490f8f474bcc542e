/*
 * Chains the left calibration result into the right calibration write. Whatever the status, it
 * writes the same payload to the right side and passes itself to DataCallback, which later reads
 * the fragment, service and weight kept here.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;
import app.bed.command.LeftCalibrationController;

class UploadRequestListener implements LeftCalibrationController.LeftCalibrationCallback {
    final ProfileSendFragment fragment;
    final CuffDevice service;
    final byte[] payload;
    final double weight;

    UploadRequestListener(ProfileSendFragment fragment, CuffDevice service, byte[] payload, double weight) {
        this.fragment = fragment;
        this.service = service;
        this.payload = payload;
        this.weight = weight;
    }

    @Override
    public void onResult(GattTask.Status status, LeftCalibrationController.LeftCalibrationResult result) {
        service.writeRightCalibration(fragment.getActivity(), payload, new DataCallback(this));
    }
}
