/*
 * Callback for a right calibration command. Whatever status and result arrive, it continues by
 * calling sendWithTarget with the device and value captured when it was built.
 */
package com.cyteria.ibedflex.bed2;

import app.device.CuffDevice;
import app.bed.command.RightCalibrationController;
import b.a.a.gatt.GattTask;

class RightCalibrationSendCallback implements RightCalibrationController.RightCalibrationCallback {

    final ProfileSendFragment owner;
    final CuffDevice device;
    /**
     * Passed unchanged to sendWithTarget; nothing here reads or changes it.
     */
    final double value;

    RightCalibrationSendCallback (ProfileSendFragment fragment, CuffDevice cuffDevice, double d) {
        this.owner = fragment;
        this.device = cuffDevice;
        this.value = d;
    }

    @Override
    public void onResult(GattTask.Status status, RightCalibrationController.RightCalibrationResult calibrationResult) {
        this.owner.sendWithTarget(this.device, this.value);
    }

}
