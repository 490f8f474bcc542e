/*
 * Turns the eraser's callback into an EraseDataResult written straight into the controller's
 * package-private result field, which compute later returns. Any action result other than
 * COMPLETED gives FAILED whatever the erase result; COMPLETED maps ERASED_ALL_DATA to ERASED and
 * anything else to COULD_NOT_ERASE.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;

class EraseAdapter implements DataEraser.EraseListener {
    final EraseDataController controller;

    EraseAdapter(EraseDataController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ActionResult result, DataEraser.EraseResult eraseResult) {
        if (result != ActionResult.COMPLETED) {
            controller.result = EraseDataController.EraseDataResult.FAILED;
        } else {
            if (eraseResult == DataEraser.EraseResult.ERASED_ALL_DATA) {
                controller.result = EraseDataController.EraseDataResult.ERASED;
            } else {
                controller.result = EraseDataController.EraseDataResult.COULD_NOT_ERASE;
            }
        }
    }
}
