/*
 * Decodes one pressure byte into a value with a unit, millibars or seconds. Each value also
 * carries an error type, PipeError details and a sensor status. Most constructors decode through
 * fromByte, which sign-extends the byte to a short for decode: bytes that are not negative become
 * millibars, and negative ones become seconds. fromPressure instead reads the byte as unsigned
 * millibars. fromValue builds and range-checks a value, and toBytes encodes it back into two
 * bytes.
 */
package app.device.protocol;

/**
 * This class represents a pressure value in a serial response, that is decoded from the bytes.
 *
 */
@SuppressWarnings("unused")
public class PressureValue {

    /**
     * The type of pressure that was measured.
     */
    public enum PressureUnit {
        mb, // millibar
        s,  // seconds,
        UNKNOWN
    }

    /**
     * The type of error that can be present in a pressure value response.
     */
    public enum ErrorType {
        NONE,
        ERROR_TIME_BASED_REGULATION,
        ERROR_MILLIBAR_REGULATION,
        UNKNOWN,
        ERROR_CHECKSUM,
        ERROR_COMMAND,
        ERROR_MATTRESS,
        ERROR_TIMEOUT_ACK,
        ERROR_TIMEOUT_COMPLETE,
        ERROR_BUSY,
    }

    /**
     * Every constructor overwrites these defaults, through setPressure, through decode, or by
     * copying a decoded value.
     */
    private int value = Integer.MIN_VALUE;

    private PressureUnit unit = PressureUnit.UNKNOWN;

    /**
     * The error type that may be part of this pressure value.
     */
    private final ErrorType error;

    /**
     * The detailed error information.
     */
    private final PipeError details;

    /**
     * The sensor status response, only shown when it is not zero or an error is set.
     */
    private final byte sensorStatus;


    /* ---------- Constructors ----------- */
    PressureValue(byte pressure) {
        // An unsigned read: 0x85 becomes 133 mb, not a seconds value.
        setPressure(pressure);
        this.error = ErrorType.NONE;
        this.details = new PipeError((byte) 0x00);
        this.sensorStatus = 0;
    }

    PressureValue(byte pressure, byte statusCode) {
        // translate the status code to an error type
        if (statusCode == 0) {
            error = ErrorType.NONE;
        } else if (statusCode == (byte) 0xF1 || statusCode == (byte) 0xF4) {
            error = ErrorType.ERROR_CHECKSUM;
        } else if (statusCode == (byte) 0xF2) {
            error = ErrorType.ERROR_COMMAND;
        } else if (statusCode == (byte) 0xF3) {
            error = ErrorType.ERROR_MATTRESS;
        } else if (statusCode == (byte) 0xF6) {
            error = ErrorType.ERROR_TIMEOUT_ACK;
        } else if (statusCode == (byte) 0xF7) {
            error = ErrorType.ERROR_TIMEOUT_COMPLETE;
        } else if (statusCode == (byte) 0xF8) {
            error = ErrorType.ERROR_BUSY;
        } else {
            error = ErrorType.UNKNOWN;
        }

        details = new PipeError((byte) 0x00);

        // get the pressure value from the byte
        PressureValue pressureValue = PressureValue.fromByte(pressure);
        this.value = pressureValue.value;
        this.unit = pressureValue.unit;

        this.sensorStatus = 0;
    }

    PressureValue(byte pressure, byte syncByte, byte response) {
        this.error = ErrorType.NONE;
        this.details = new PipeError((byte) 0x00);

        // get the pressure value from the byte
        PressureValue pressureValue = PressureValue.fromByte(pressure);
        this.value = pressureValue.value;
        this.unit = pressureValue.unit;

        // only keep the sensor status when the response byte is 0xE6
        if (response == (byte) 0xE6) {
            sensorStatus = syncByte;
        } else {
            sensorStatus = 0;
        }
    }

    PressureValue(byte pressure, byte flags, PipeError details, byte sensorStatus) {
        // Bit 0 or bit 1 of flags gives ERROR_MILLIBAR_REGULATION and zero flags give NONE. Any
        // other flag on its own, such as 0x04, gives UNKNOWN.
        this.error = (flags & 0x01) != 0 || (flags & 0x02) != 0 ? ErrorType.ERROR_MILLIBAR_REGULATION : flags == 0 ? ErrorType.NONE : ErrorType.UNKNOWN;

        // the details of the error are described by the pipe error field
        this.details = details;
        this.sensorStatus = sensorStatus;

        // get the pressure value from the byte
        PressureValue pressureValue = PressureValue.fromByte(pressure);
        this.value = pressureValue.value;
        this.unit = pressureValue.unit;
    }

    PressureValue(byte pressure, PipeError details) {
        // Only whether the PipeError flags are zero is used here, so any nonzero flag reads as
        // UNKNOWN.
        this.error = details.getFlags() != 0 ? ErrorType.UNKNOWN : ErrorType.NONE;
        this.details = details;

        // get the pressure value from the byte
        PressureValue pressureValue = PressureValue.fromByte(pressure);
        this.value = pressureValue.value;
        this.unit = pressureValue.unit;
        this.sensorStatus = 0;
    }

    PressureValue(short pressureByte) {
        decode(pressureByte);
        this.error = ErrorType.NONE;
        this.details = new PipeError((byte) 0x00);

        this.sensorStatus = 0;
    }

    /* -------------- public factory methods -------------- */
    public static PressureValue fromByte(byte data) {
        // The cast sign-extends, so 0x85 becomes the short -123, which decode treats as seconds.
        short val = (short) data;
        return new PressureValue(val);
    }

    public static PressureValue fromValue(int millibars, PressureUnit unit) {
        // Only the low byte is encoded. 200 casts to -56, abs turns it into 56 mb, and validate
        // then rejects the restored 200 as above 127. For 5 with unit s, bit 15 makes the short
        // negative, so decode reads 5 seconds.
        short val = (short) (byte) millibars;
        if (unit == PressureUnit.s) {
            val = (short) (val | (1 << 15)); // set bit 15 to indicate that the value is in seconds
        } else {
            val = (short) Math.abs(val); // ensure the value is positive
        }

        PressureValue value = new PressureValue(val);
        value.value = millibars; // validates the amount asked for, not its truncated byte
        value.validate();
        return value;
    }

    public static PressureValue fromPressure(byte data) {
        return new PressureValue(data);
    }

    /* -------------- public interface ---------------- */

    /**
     * Checks if the values of this instance are valid.
     */
    private void validate() {
        // Millibars must lie between 0 and 127 and seconds between -10 and 10. A unit that stayed
        // UNKNOWN is rejected.
        if (unit == PressureUnit.mb) {
            if (value < 0) {
                throw new IllegalArgumentException("Invalid amount of pressure, only positive values are allowed");
            } else if (value > 127) {
                throw new IllegalArgumentException("Invalid amount of pressure," + value + " is too much pressure. The max amount of pressure is 127mb");
            }
        } else if (unit == PressureUnit.s) {
            if (Math.abs(value) > 10) {
                throw new IllegalArgumentException("Invalid amount of pressure, " + value + "s is too much time. The maximum allowed is 10s");
            }
        } else {
            throw new IllegalArgumentException("Invalid measure unit, " + unit + " is not valid");
        }
    }

    public int getValue() {
        return value;
    }

    /* -------------- package interface ---------------- */

    void decode(short data) {
        // For example, 0x85 (short -123) has bit 6 clear, so its low six bits give 5 seconds. 0xC5
        // (short -59) has bit 6 set and stays -59 seconds. 0x30 is 48 mb.
        this.value = (byte) data;
        if (data < 0) { // value is < 0, case possible only for time regulation
            this.unit = PressureUnit.s;
            if ((data & 0x40) == 0) {
                this.value &= 0x3f; // value is positive, in the 6 last bit
            } // else value is negative, keep the full byte
        } else { // value is >= 0
            this.unit = PressureUnit.mb;
        }
    }

    byte[] toBytes() {
        byte[] bytes = new byte[2];

        // ensure the value is in little endian.
        bytes[0] = (byte) value;
        // For seconds, bit 7 of the low byte marks the unit and bit 6 a negative value. So 5
        // seconds encodes as 0x85, 0x00, and -3 seconds as 0xFD, 0xFF; both decode back through
        // fromByte.
        bytes[1] = (byte) (value >> 8);

        if (unit == PressureUnit.s) {
            bytes[0] |= 1 << 7;
            if (value < 0) {
                bytes[0] |= 1 << 6;
            }
        }

        return bytes;
    }

    public void setPressure(byte pressure) {
        this.value = pressure & 0xFF;
        this.unit = PressureUnit.mb;
    }

    @Override
    public String toString() {
        // With no error the text reads like value:'48mb', and the sensor status is appended only
        // when it is nonzero. With an error it lists the type, the details and the status.
        String ret = "";
        if (error == ErrorType.NONE) {
            if (unit != PressureUnit.UNKNOWN) {
                ret += "value:'" + value + "";
            } else {
                ret += "value:'";
            }
            ret += unit + "'";

            // only log the sensor status when a non zero value is shown
            if (sensorStatus != 0) {
                ret += "sensorStatus:" + sensorStatus;
            }
        } else {
            ret += "error:{type:'" + error + "'";
            ret += "," + details;
            ret += ",sensorStatus:" + sensorStatus;
        }

        return ret;
    }
}
