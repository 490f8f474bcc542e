/*
 * Last step of the calibration chain: once the right-side write reports back, it starts the upload
 * with the cuff and weight carried by the owning LeftCalibrationWriteCallback.
 */
package com.cyteria.ibedflex.profile;

import b.a.a.gatt.GattTask;
import app.bed.command.RightCalibrationController;

class RightCalibrationFollowUp implements RightCalibrationController.RightCalibrationCallback {

    final LeftCalibrationWriteCallback owner;

    RightCalibrationFollowUp(LeftCalibrationWriteCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(GattTask.Status status, RightCalibrationController.RightCalibrationResult result) {
        // Bed type "1" uploads half the weight, so 80 becomes 40. Every other type uploads the
        // weight unchanged, whatever the status.
        if (owner.fragment.activity.selectedImatt.getBedType().equals("1")) {
            owner.fragment.startUpload(owner.device, owner.weight / 2);
        } else {
            owner.fragment.startUpload(owner.device, owner.weight);
        }
    }
}
