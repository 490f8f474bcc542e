/*
 * Receives a decoded BCD version string and writes the firmware and bootloader versions onto the
 * shared CuffDevice.
 */
package app.device;

import app.device.protocol.BcdVersionDecoder;

class FirmwareAndBootloaderListener extends BcdVersionDecoder {
    final CuffDevice device;

    FirmwareAndBootloaderListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onBcdVersion(String value) {
        // Stores the whole string first; both branches below then overwrite firmwareVersion.
        device.firmwareVersion = value;
        // Splits at the first comma, so "1.2,0.3" gives firmware "1.2" and bootloader "0.3". No
        // comma, or a leading comma, keeps the whole value and sets bootloader to "-".
        int idx = value.indexOf(",");
        if (idx > 0) {
            String firmware = value.substring(0, idx);
            // Only the first comma splits: "1.2," gives bootloader "", and "1,2,3" gives firmware
            // "1" and bootloader "2,3".
            String bootloader = value.substring(idx + 1);
            this.device.firmwareVersion = firmware;
            this.device.bootloaderVersion = bootloader;
        } else {
            this.device.firmwareVersion = value;
            this.device.bootloaderVersion = "-";
        }
    }
}
