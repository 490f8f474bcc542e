/*
 * Turns pressure packets into ProfileReport objects and builds the 28-byte command that requests
 * pressures. The static builders assemble reports from arrays of at least 12 entries, and an index
 * error is thrown on shorter ones. decode picks a layout from the first two header bytes, and
 * consume forwards each value to onReadingDecoded.
 */
package app.device.protocol;

import ble.device.ValueCodec;
import app.device.CuffDevice;
import b.a.a.codec.ByteUtils;

import java.util.Arrays;

public abstract class ReadingCodec implements ValueCodec<ProfileReport> {

    /**
     * Each byte becomes one pressure tagged with profile; the report's trailing byte is fixed at
     * zero.
     */
    public static ProfileReport buildReading(byte[] bytes, byte profile) {
        PressureValue[] values = new PressureValue[12];
        for (int i = 0; i < 12; ++i) {
            values[i] = new PressureValue(bytes[i], profile);
        }
        return new ProfileReport(values, (byte) 0);
    }

    /**
     * Pairs left[i] with right[i] at each of the 12 positions; both arrays need at least 12
     * entries.
     */
    public static ProfileReport buildReadingFromPairs(byte[] left, byte[] right, byte profile) {
        PressureValue[] values = new PressureValue[12];
        for (int i = 0; i < 12; ++i) {
            values[i] = new PressureValue(left[i], right[i], profile);
        }
        return new ProfileReport(values, (byte) 0);
    }

    public static ProfileReport buildFullReading(byte[] left, byte[] right, PipeError[] left_errors,
        byte[] meta) {
        PressureValue[] values = new PressureValue[12];

        // A null right array means a single-sided reading. When right is present, a meta array of
        // 13 or more bytes supplies one byte per position and meta[12] for the report; otherwise
        // zeros are used.
        if (right != null) {
            if (meta != null && meta.length >= 13) {
                for (int i = 0; i < 12; ++i) {
                    values[i] = new PressureValue(left[i], right[i], left_errors[i], meta[i]);
                }
                return new ProfileReport(values, meta[12]);
            }

            for (int i = 0; i < 12; ++i) {
                values[i] = new PressureValue(left[i], right[i], left_errors[i], (byte) 0);
            }
            return new ProfileReport(values, (byte) 0);
        } else {
            for (int i = 0; i < 12; ++i) {
                values[i] = new PressureValue(left[i], left_errors[i]);
            }
            return new ProfileReport(values);
        }
    }

    public static byte[] encodeCommand(PressureValue[] pressure, ProfileReport reading,
        CuffDevice.PersonMode mode) {
        // Layout: byte 0 is 0x0f and byte 1 the mode code (0x0f for a null or unlisted mode).
        // Bytes 2 and 3 hold a checksum, low byte first, and bytes 4 to 27 hold twelve two-byte
        // pressures.
        byte[] encoded = new byte[28];
        encoded[0] = (byte) 0x0f;

        if (mode != null) {
            switch (mode) {
                case ONE_PERSON_ONE_SIDE:
                    encoded[1] = (byte) 0xCF;
                    break;
                case ONE_PERSON_TWO_SIDES:
                    encoded[1] = (byte) 0xBF;
                    break;
                case TWO_PERSONS_TWO_SIDES:
                    encoded[1] = (byte) 0xaf;
                    break;
                default:
                    encoded[1] = (byte) 0x0f;
            }
        } else {
            encoded[1] = (byte) 0x0f;
        }

        long checksum = 0l;
        // Both bounds end together, since 4 + 12*2 = 28, so pressure needs at least 12 entries.
        // Each toBytes pair is swapped on the wire, with src[1] first. The checksum adds every
        // payload byte as unsigned; for example, 0x10 and 0x02 add 0x12. Only its low 16 bits are
        // sent.
        for (int i = 4, j = 0; i < encoded.length && j < 12; i += 2, ++j) {
            byte[] src = pressure[j].toBytes();
            encoded[i + 1] = src[0];
            encoded[i] = src[1];
            checksum += 0xfff & ((short) (0xff & encoded[i]) + (short) (0xff & encoded[i + 1]));
        }
        encoded[2] = (byte) (0xff & checksum);
        encoded[3] = (byte) ((0xff00 & checksum) >> 8);

        return encoded;
    }

    public static ProfileReport buildReadingShort(byte[] bytes) {
        PressureValue[] values = new PressureValue[12];
        for (int i = 0; i < 12; ++i) {
            values[i] = new PressureValue(bytes[i], (byte) 0);
        }
        return new ProfileReport(values, (byte) 0);
    }

    public static ProfileReport buildReadingFromRaw(byte[] bytes) {
        PressureValue[] values = new PressureValue[12];
        for (int i = 0; i < 12; ++i) {
            values[i] = PressureValue.fromByte(bytes[i]);
        }
        return new ProfileReport(values);
    }

    @Override
    public final ProfileReport decode(byte[] value) {

        // The first 4 bytes are a header; value needs at least 4 bytes or copyOfRange throws.
        int size = 4;

        byte[] bytes = Arrays.copyOfRange(value, size, value.length);

        PressureValue[] values = new PressureValue[12];

        // Header ff 00 carries two bytes per pressure. A 24-byte payload fills all 12 values. A
        // shorter one stops at the last whole pair, so 10 bytes give 5 values and the rest stay
        // null. A payload of exactly 16 bytes yields no reading.
        if (value[0] == (byte) 0xff && value[1] == (byte) 0x0) {
            if (bytes.length == 16) {
                return null;
            }

            for (int i = 0; i < 12; ++i) {
                int bottom = i * 2;
                int top = bottom + 2;
                if (top <= bytes.length) {
                    short pressure = ByteUtils.bytesToShort(Arrays.copyOfRange(bytes, bottom, top));
                    values[i] = new PressureValue(pressure);
                } else {
                    break;
                }
            }

        } else if (value[0] == (byte) 0xff) {

            // these packet types yield no reading
            if (value[1] == (byte)0xf0) {
                return null;
            } else if (value[1] == (byte)0xf5) {
                return null;
            } else if (value[1] == (byte)0xe2) {
                return null;
            } else if (value[1] == (byte)0xe1) {
                return null;
            } else if (value[1] == (byte)0x01 || value[1] == (byte)0xe3) {
                // Subtypes 01 and e3 carry one byte per pressure and need at least 12 payload
                // bytes.
                return buildReadingFromRaw(bytes);
            } else {
                for (int i = 0; i < values.length; ++i) {
                    values[i] = null;
                }
            }
        }

        // Reached with 12 null values for any first byte other than ff and for unlisted ff
        // subtypes.
        return new ProfileReport(values);
    }

    @Override
    public final void consume(ProfileReport value) {
        onReadingDecoded(value);
    }

    public abstract void onReadingDecoded(ProfileReport value);
}
