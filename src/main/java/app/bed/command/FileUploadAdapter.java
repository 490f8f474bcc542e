/*
 * Copies the upload status from the command's callback into the controller's uploadResult field
 * and ignores the action result, so compute reports the status alone.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;

class FileUploadAdapter implements FileUploadCommand.UploadListener {
    final FileUploadController controller;

    FileUploadAdapter(FileUploadController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ActionResult result, FileUploadCommand.UploadStatus status) {
        controller.uploadResult = status;
    }
}
