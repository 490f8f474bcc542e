/*
 * Receives decoded CuffStatus values, records them on the shared CuffDevice and forwards them to
 * statusListener when one is set.
 */
package app.device;

import app.device.protocol.CuffStatus;
import app.device.protocol.StatusCodec;

class StatusHandler extends StatusCodec {
    final CuffDevice device;

    StatusHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onStatusDecoded(CuffStatus status) {
        // Status and ready are set before the listener is called, so the listener sees both.
        this.device.lastStatus = status;
        // ready follows isActive every time, so an inactive status clears a ready flag set
        // earlier.
        this.device.ready = status.isActive();
        if (this.device.statusListener != null) {
            this.device.statusListener.onStatus(status);
        }
    }
}
