package ble.device;

import b.a.a.codec.ByteUtils;

/**
 * Turns raw bytes into hex text. Subclasses supply consume.
 */
public abstract class StringCodec implements ValueCodec<String> {

    @Override
    public String decode(byte[] data) {
        return ByteUtils.toHex(data);
    }
}
