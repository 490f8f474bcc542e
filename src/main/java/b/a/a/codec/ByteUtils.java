/*
 * Converts between bytes and uppercase hex text and reads little-endian integers from short byte
 * arrays; every method is static and the only shared state is the digit table.
 */
package b.a.a.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The mask turns the sign-extended byte into 0..255, so (byte) -1 gives "FF" instead of a
     * negative index.
     */
    public static String toHex(byte b) {
        char[] out = new char[2];
        int v = b & 0xFF;
        out[0] = HEX_DIGITS[v >>> 4];
        out[1] = HEX_DIGITS[v & 0x0F];
        return new String(out);
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        char[] out = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[v >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(out);
    }

    /**
     * Each two-character pair is parsed with Integer.decode, so "0A1F" yields {0x0A, 0x1F}; an odd
     * final character is dropped, a pair equal to "0x" leaves its slot zero, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] fromHex(final String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            String byteString = hex.substring(i, i + 2);
            if (!byteString.equals("0x")) {
                bytes[i / 2] = Integer.decode("0x" + byteString).byteValue();
            }
        }
        return bytes;
    }

    /**
     * Copies the input into a zero-padded eight-byte buffer and reads it little-endian, so {0x01,
     * 0x02} gives 513; more than eight input bytes throw ArrayIndexOutOfBoundsException.
     */
    public static long bytesToLong(byte[] data) {
        byte[] buffer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < data.length; i++) {
            buffer[i] = data[i];
        }

        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();
    }

    /**
     * Pads the same way but reads only the first two bytes, so {0x34, 0x12} gives 4660.
     */
    public static short bytesToShort(byte[] data) {
        byte[] buffer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < data.length; i++) {
            buffer[i] = data[i];
        }

        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }
}
