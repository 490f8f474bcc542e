/*
 * Turns raw characteristic bytes into a typed value, then consumes that value.
 */
package ble.device;

public interface ValueCodec<T> {
    T decode(byte[] data);
    void consume(T value);
}
