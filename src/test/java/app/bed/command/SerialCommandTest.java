/*
 * Checks SerialCommand against hand-built frames. toBytes must produce exactly the bytes shown,
 * and parse must rebuild sync and data from a reply, or return null when a frame is too short or
 * lacks a sync byte. The static bytes helper is shared with the codec tests.
 */
package app.bed.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The framing every CUFF_DATA command and reply uses: sync, N + 1, checksum low/high, cmd, data. */
public class SerialCommandTest {
    /**
     * Keeps each int's low eight bits, so 0xFF becomes the signed byte -1 and frames can be
     * written as unsigned values.
     */
    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void framesAndParsesCommands() {
        // checksum = cmd + data, unsigned, low byte first: 4 + 1 + 70 + 175 = 0xFA; 7 + 2 * 0xFF = 0x205
        assertArrayEquals(bytes(0xFF, 4, 0xFA, 0, 4, 1, 70, 175),
            new SerialCommand((byte) 4, bytes(1, 70, 175)).toBytes());
        assertArrayEquals(bytes(0xFF, 3, 0x05, 0x02, 7, 0xFF, 0xFF), new SerialCommand((byte) 7, bytes(0xFF, 0xFF)).toBytes());
        // With no data the length byte is 1 and the checksum is the command alone: 2, then 0.
        assertArrayEquals(bytes(0xFF, 1, 2, 0, 2), new SerialCommand((byte) 2).toBytes());

        SerialCommand reply = SerialCommand.parse(bytes(0xF0, 3, 0, 0, 9, 0xFF, 0xF4));
        assertEquals((byte) 0xF0, reply.getSync());
        assertArrayEquals(bytes(0xFF, 0xF4), reply.getData());
        assertArrayEquals(new byte[0], SerialCommand.parse(bytes(0xF3, 1, 0, 0, 9)).getData());
        assertNull(SerialCommand.parse(bytes(0xFF, 5, 0, 0, 1, 0)));   // shorter than its length byte says
        assertNull(SerialCommand.parse(bytes(0, 2, 0, 0, 1, 0)));      // no sync byte
        assertNull(SerialCommand.parse(bytes(0xFF, 1, 0, 0)));         // no command byte
    }
}
