/*
 * ValueCodec for String: decode turns the bytes into hex through ByteUtils.toHex, and consume
 * passes the result on.
 */
package ble.device;

import b.a.a.codec.ByteUtils;

/**
 * Turns raw bytes into hex text. Subclasses supply onValueRead.
 */
public abstract class HexStringCodec implements ValueCodec<String> {

    @Override
    public String decode(byte[] data) {
        return ByteUtils.toHex(data);
    }

    /**
     * Final, so subclasses cannot bypass onValueRead.
     */
    @Override
    public final void consume(String value) {
        onValueRead(value);
    }

    public abstract void onValueRead(String value);
}
