/*
 * Maps the calibration callback onto LeftCalibrationController's result field. An action result
 * other than COMPLETED gives FAILED; a completed one gives CALIB_OK only for CALIB_OK and
 * CALIB_NOT otherwise. CalibrationCommand calls its listener only with COMPLETED, so on that path
 * the outcome rests on calibResult alone.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;

class LeftCalibrationAdapter implements CalibrationCommand.CalibrationListener {
    final LeftCalibrationController controller;

    LeftCalibrationAdapter(LeftCalibrationController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ActionResult result, CalibrationCommand.CalibrationResult calibResult) {
        if (result != ActionResult.COMPLETED) {
            controller.result = LeftCalibrationController.LeftCalibrationResult.FAILED;
        } else {
            if (calibResult == CalibrationCommand.CalibrationResult.CALIB_OK) {
                controller.result = LeftCalibrationController.LeftCalibrationResult.CALIB_OK;
            } else {
                controller.result = LeftCalibrationController.LeftCalibrationResult.CALIB_NOT;
            }
        }
    }
}
