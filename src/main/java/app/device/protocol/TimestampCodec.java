/*
 * Converts between a Date and a 7-byte time packet: two 0x0f marker bytes, a one-byte checksum,
 * then Unix time in seconds as four bytes, low byte first. Subclasses receive decoded dates
 * through onTimestampDecoded.
 */
package app.device.protocol;

import ble.device.ValueCodec;
import b.a.a.codec.ByteUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public abstract class TimestampCodec implements ValueCodec<Date> {

    public static byte[] encodeNow() {
        Date timeNow = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timeNow);
        return encode(calendar.getTime());
    }

    public static byte[] encode(Date timeNow) {
        byte[] time = new byte[7];
        long timeSeconds = timeNow.getTime() / 1000;
        time[0] = (byte) 0x0f;
        time[1] = (byte) 0x0f;
        time[2] = 0;
        // Only the low 32 bits of the seconds are kept. For example, 258 seconds (0x102) gives
        // bytes 02 01 00 00.
        time[3] = (byte) (timeSeconds & 0xFF);
        time[4] = (byte) ((timeSeconds >> 8) & 0xFF);
        time[5] = (byte) ((timeSeconds >> 16) & 0xFF);
        time[6] = (byte) ((timeSeconds >> 24) & 0xFF);
        // The compound byte assignment wraps the sum modulo 256; for the 258-second example the
        // checksum is 3.
        for (int i = 3; i < time.length; i++) {
            time[2] += time[i];
        }
        return time;
    }

    @Override
    public final Date decode(byte[] value) {
        // Falls back to the current time when value is too short or the conversion throws, so
        // decode never returns null.
        Date time = new Date();
        try {
            long timestamp = ByteUtils.bytesToLong(Arrays.copyOfRange(value, 3, 7));
            time = new Date((timestamp) * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    @Override
    public final void consume(Date value) {
        onTimestampDecoded(value);
    }

    public abstract void onTimestampDecoded(Date value);
}
