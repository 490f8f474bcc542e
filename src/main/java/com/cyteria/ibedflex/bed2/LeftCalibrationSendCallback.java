/*
 * Continues a profile send after left-side calibration: the callback carries the device and value
 * chosen earlier and hands them back to ProfileSendFragment.sendWithTarget.
 */
package com.cyteria.ibedflex.bed2;

import app.device.CuffDevice;
import app.bed.command.LeftCalibrationController;
import b.a.a.gatt.GattTask;

class LeftCalibrationSendCallback implements LeftCalibrationController.LeftCalibrationCallback {

    final ProfileSendFragment owner;
    final CuffDevice device;
    final double value;

    LeftCalibrationSendCallback (ProfileSendFragment fragment, CuffDevice cuffDevice, double d) {
        this.owner = fragment;
        this.device = cuffDevice;
        this.value = d;
    }

    @Override
    public void onResult(GattTask.Status status, LeftCalibrationController.LeftCalibrationResult leftCalibrationResult) {
        // Neither status nor result is read, so sending goes on the same way whatever the
        // calibration outcome or task status.
        this.owner.sendWithTarget(this.device, this.value);
    }

}
