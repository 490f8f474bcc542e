/*
 * Turns a version characteristic into text in one of two forms chosen by its first two bytes, and
 * hands the text to onBcdVersion through consume. Bytes are printed as signed decimals, and an
 * empty array gives an empty string.
 */
package app.device.protocol;

import ble.device.ValueCodec;

public abstract class BcdVersionDecoder implements ValueCodec<String> {

    @Override
    public final String decode(byte[] value) {
        String version = "";
        for (int i = 0; i < value.length; i++) {
            // The test is the same on every pass. For example, 23 31 32 qualifies: byte 0 splits
            // into nibbles 2 and 3, and the rest are joined by commas, giving "2.3.49,50". 01 02
            // fails the test and gives "1.2".
            if (value[0] > 0x01 && value.length > 1 && value[1] >= 0x31) {
                if (i == 0) {
                    version += (value[i] & 0xF0) >> 4;
                    version += ".";
                    version += value[i] & 0x0F;
                    version += ".";
                    continue;
                }
                version += value[i];
                if (i + 1 < value.length) {
                    version += ",";
                }
            } else {
                version += value[i];
                if (i + 1 < value.length) {
                    version += ".";
                }
            }
        }
        return version;
    }

    @Override
    public final void consume(String value) {
        onBcdVersion(value);
    }

    public abstract void onBcdVersion(String value);
}
