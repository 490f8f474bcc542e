/*
 * Decodes bytes to a String and forwards it through the final consume to onTextRead.
 */
package ble.device;

/**
 * Turns raw bytes into text. Subclasses supply onTextRead.
 */
public abstract class StringSink implements ValueCodec<String> {

    @Override
    public String decode(byte[] data) {
        // new String(byte[]) decodes with the platform's default charset; no charset is passed.
        return new String(data);
    }

    @Override
    public final void consume(String value) {
        onTextRead(value);
    }

    public abstract void onTextRead(String value);
}
