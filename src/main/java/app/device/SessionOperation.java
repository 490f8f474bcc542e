/*
 * Builds the session request. It first sets the session result to the device's last reading, then
 * encodes the tube settings, that reading and the person mode.
 */
package app.device;

import app.device.protocol.ReadingCodec;
import ble.device.BleDevice;

class SessionOperation extends ProtocolOperation {
    final Session session;

    SessionOperation(Session session, BleDevice device) {
        super(device);
        this.session = session;
    }

    @Override
    public byte[] buildPayload() {
        this.session.result = this.session.device.getLastReading();
        return ReadingCodec.encodeCommand(this.session.tubeConfigs, this.session.device.getLastReading(), session.mode);
    }
}
