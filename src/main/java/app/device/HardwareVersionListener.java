/*
 * Bridges DottedVersionDecoder to CuffDevice: each decoded dotted version string replaces
 * device.hardwareVersion, with no check of its form.
 */
package app.device;

import app.device.protocol.DottedVersionDecoder;

class HardwareVersionListener extends DottedVersionDecoder {
    final CuffDevice device;

    HardwareVersionListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onDottedVersion(String s) {
        // The decoded dotted version is stored as the hardware version.
        this.device.hardwareVersion = s;
    }
}
