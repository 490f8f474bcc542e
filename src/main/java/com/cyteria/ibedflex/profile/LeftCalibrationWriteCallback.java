/*
 * Holds the fragment, cuff, calibration key and weight captured when the left write is issued, so
 * the right-side step can reach them later through its owner field.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;
import app.bed.command.LeftCalibrationController;

/**
 * Chains the steps: left calibration result, then writeRightCalibration with key, then
 * RightCalibrationFollowUp, then the upload.
 */
class LeftCalibrationWriteCallback implements LeftCalibrationController.LeftCalibrationCallback {
    final SideSelectionFragment fragment;

    final CuffDevice device;

    final byte[] key;

    final double weight;

    LeftCalibrationWriteCallback(SideSelectionFragment frag, CuffDevice dev, byte[] newKey, double newWeight) {
        this.fragment = frag;
        this.device = dev;
        this.key = newKey;
        this.weight = newWeight;
    }

    @Override
    public void onResult(GattTask.Status status, LeftCalibrationController.LeftCalibrationResult result) {
        // Status and result are not checked, so the right-side write follows every left result.
        // RightCalibrationFollowUp keeps this object so it can read the fragment, device and
        // weight once that write reports back.
        device.writeRightCalibration(this.fragment.getActivity(), this.key, new RightCalibrationFollowUp(this));
    }
}
