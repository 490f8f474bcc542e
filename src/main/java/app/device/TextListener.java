package app.device;

import app.device.protocol.DottedVersionDecoder;

class TextListener extends DottedVersionDecoder {
    final CuffDevice device;

    TextListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onDottedVersion(String s) {
        // The decoded dotted version is stored as the hardware version.
        this.device.hardwareVersion = s;
    }
}
