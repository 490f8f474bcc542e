/*
 * Checks the codecs the Bluetooth core applies to the bed's raw bytes: status, timestamp, pressure
 * reading and BCD version. Each codec is abstract with a callback for the decoded value, so an
 * empty anonymous subclass is made once per codec, and only decode or the static encode is called.
 * Inputs are built with SerialCommandTest.bytes, and every expected value can be traced from the
 * bytes given.
 */
package app.device.protocol;

import static app.bed.command.SerialCommandTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The codecs the Bluetooth core reads the bed's characteristics with. */
public class CodecTest {
    /**
     * The callbacks stay empty because these tests use only decode's return value.
     */
    static final StatusCodec STATUS = new StatusCodec() {
        @Override
        public void onStatusDecoded(CuffStatus value) {
        }
    };
    static final TimestampCodec TIME = new TimestampCodec() {
        @Override
        public void onTimestampDecoded(Date value) {
        }
    };
    static final ReadingCodec READING = new ReadingCodec() {
        @Override
        public void onReadingDecoded(ProfileReport value) {
        }
    };
    static final BcdVersionDecoder VERSION = new BcdVersionDecoder() {
        @Override
        public void onBcdVersion(String value) {
        }
    };

    @Test
    public void decodesStatus() {
        // pressures 30..200 mb; someone on the mattress; left recording, right starting;
        // presence valves 1 and 12, movement valves 1-4; 60 s since the last movement
        CuffStatus status = STATUS.decode(bytes(30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200,
            0x02, 0x02 | 0x01 << 2, 0x01, 0x08, 0x0F, 0x00, 60, 0, 0, 0));
        // Each tube pressure is a single byte: byte 0 is tube 1 and byte 11 is tube 12.
        assertEquals(Arrays.asList(30, 200), Arrays.asList(status.getPressures().get(0).getValue(),
            status.getPressures().get(11).getValue()));
        assertEquals(CuffStatus.SessionStatus.RECORDING, status.getSessionStatus());
        assertEquals(CuffStatus.SessionStatus.STARTING, status.getPresenceStatus());
        List<Boolean> presence = status.getPresenceValves();
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(presence.get(0), presence.get(1), presence.get(11)));
        // 0x0F sets the low four bits, so movement valves 1 to 4 are on and valve 5 is off.
        assertEquals(Arrays.asList(true, true, true, true, false), status.getMovementValves().subList(0, 5));
        assertTrue(status.toString(), status.toString().endsWith("timeSinceLastMovementLeft:60}"));
        assertTrue(status.isActive());

        // 18 bytes are enough; the elapsed time alone (spread over the spare bits) makes it active
        byte[] idle = new byte[18];
        // All zero means no presence, no movement and no session, so the status is not active.
        assertFalse(STATUS.decode(idle).isActive());
        idle[17] = 0x10;
        assertTrue(STATUS.decode(idle).isActive());
    }

    @Test
    public void encodesAndDecodesTime() {
        // 0x00000102 s: 0F 0F, checksum of the 4 time bytes, then the seconds low byte first
        assertArrayEquals(bytes(0x0F, 0x0F, 3, 2, 1, 0, 0), TimestampCodec.encode(new Date(0x102 * 1000L)));
        // Four FF bytes sum to 0x3FC; only the low byte, 0xFC, is kept as the checksum.
        assertEquals(0xFC, TimestampCodec.encode(new Date(0xFFFFFFFFL * 1000)) [2] & 0xFF);
        // The 999 ms are dropped because only whole seconds are encoded; 0x80000000 decodes
        // correctly only if all 32 bits are read as unsigned.
        for (long seconds : new long[]{1546300800L, 0x80000000L}) {   // 2019, and past 2038
            assertEquals(new Date(seconds * 1000), TIME.decode(TimestampCodec.encode(new Date(seconds * 1000 + 999))));
        }
    }

    @Test
    public void decodesPressuresAndVersions() {
        // FF 00, two spare bytes, then twelve two-byte pressures (low byte first): 1..12 mb
        byte[] pairs = new byte[4 + 24];
        pairs[0] = (byte) 0xFF;
        for (int i = 0; i < 12; i++) {
            // The high bytes stay 0, so tube i reads i + 1.
            pairs[4 + 2 * i] = (byte) (i + 1);
        }
        assertEquals(12, READING.decode(pairs).getPressureValues().get(11).getValue());

        // 127 passes while 200 and -5 throw, so fromValue checks a range that includes 127.
        assertEquals(127, PressureValue.fromValue(127, PressureValue.PressureUnit.mb).getValue());
        assertThrows(IllegalArgumentException.class, () -> PressureValue.fromValue(200, PressureValue.PressureUnit.mb));
        assertThrows(IllegalArgumentException.class, () -> PressureValue.fromValue(-5, PressureValue.PressureUnit.mb));

        assertEquals("1.1.65,3", VERSION.decode(bytes(0x11, 65, 3)));   // BCD 1.1, build 65, bootloader 3
        // A single byte comes out as plain decimal, 0x11 as 17, with no BCD split and no
        // bootloader part.
        assertEquals("17", VERSION.decode(bytes(0x11)));
    }
}
