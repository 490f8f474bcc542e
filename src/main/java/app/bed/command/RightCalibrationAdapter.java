/*
 * Maps the calibration callback onto RightCalibrationController's result field. An action result
 * other than COMPLETED gives FAILED. A completed calibration gives CALIB_OK for CALIB_OK and
 * CALIB_NOT for anything else. CalibrationCommand calls its listener only with COMPLETED, so on
 * that path calibResult alone decides.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;

class RightCalibrationAdapter implements CalibrationCommand.CalibrationListener {
    final RightCalibrationController controller;

    RightCalibrationAdapter(RightCalibrationController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ActionResult result, CalibrationCommand.CalibrationResult calibResult) {
        if (result != ActionResult.COMPLETED) {
            controller.result = RightCalibrationController.RightCalibrationResult.FAILED;
        } else {
            if (calibResult == CalibrationCommand.CalibrationResult.CALIB_OK) {
                controller.result = RightCalibrationController.RightCalibrationResult.CALIB_OK;
            } else {
                controller.result = RightCalibrationController.RightCalibrationResult.CALIB_NOT;
            }
        }
    }
}
