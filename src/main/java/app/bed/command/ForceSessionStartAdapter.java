/*
 * Wraps the config downloader's result in a new ForceSessionStartResponse stored on the
 * controller. The response is set to null instead when the action did not complete, so compute
 * then yields null.
 */
package app.bed.command;

import b.a.a.gatt.BleAction;

class ForceSessionStartAdapter implements NgmattConfigDownloader.ConfigListener {
    final ForceSessionStartController controller;

    ForceSessionStartAdapter(ForceSessionStartController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(BleAction.ActionResult result, NgmattConfigDownloader.ConfigResult configResult) {
        if (result != BleAction.ActionResult.COMPLETED) {
            controller.response = null;
        } else {
            controller.response = controller.new ForceSessionStartResponse(configResult);
        }
    }
}
