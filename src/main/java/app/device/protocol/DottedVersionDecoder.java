/*
 * Renders a byte array as signed decimal bytes joined by dots, for example 01 04 02 as "1.4.2" and
 * an empty array as an empty string, and passes the text to onDottedVersion.
 */
package app.device.protocol;

import ble.device.ValueCodec;

public abstract class DottedVersionDecoder implements ValueCodec<String> {

    @Override
    public final String decode(byte[] value) {
        int index = 0;
        String version = "";
        while (index < value.length) {
            version += value[index];
            index++;
            if (index < value.length) {
                version += ".";
            }
        }
        return version;
    }

    @Override
    public final void consume(String value) {
        onDottedVersion(value);
    }

    public abstract void onDottedVersion(String value);
}
