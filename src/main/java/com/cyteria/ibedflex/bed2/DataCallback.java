/*
 * Runs after the right-side calibration write that UploadRequestListener starts. It then calls
 * sendWithTarget with the stored weight, halved when the selected mattress's bed mode is "1" (70.0
 * becomes 35.0). The status and result are not checked.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;
import app.bed.command.RightCalibrationController;

class DataCallback implements RightCalibrationController.RightCalibrationCallback {
    final UploadRequestListener request;

    DataCallback(UploadRequestListener request) {
        this.request = request;
    }

    @Override
    public void onResult(GattTask.Status status, RightCalibrationController.RightCalibrationResult result) {
        if (request.fragment.activity.selectedImatt.getBedMode().equals("1")) {
            request.fragment.sendWithTarget(request.service, request.weight / 2);
        } else {
            request.fragment.sendWithTarget(request.service, request.weight);
        }
    }
}
