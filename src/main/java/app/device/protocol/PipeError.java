/*
 * Holds one error byte and names its set bits in toString. Bit 0x01 has no name and is never
 * printed.
 */
package app.device.protocol;

public class PipeError {

    private int flags = 0;

    public PipeError(byte b) {
        // The byte is sign-extended, so 0x80 becomes -128, but masking with 0x80 still finds that
        // bit.
        flags = b;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        String errors = "PipeError{";
        boolean open_str = false;

        // Names come out in this fixed order, not in bit order, separated by commas. For example,
        // flags 0x50 print as PipeError{'could_not_deflate_with_pump','could_not_inflate'}.
        if ((getFlags() & 0x02) != 0) { // = 0b00000010
            errors += "'ambient_sensor_error'";
            open_str = true;

        }

        if ((getFlags() & 0x40) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'could_not_deflate_with_pump'";
            open_str = true;
        }

        if ((getFlags() & 0x20) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'could_not_deflate_without_pump'";
            open_str = true;
        }
        if ((getFlags() & 0x10) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'could_not_inflate'";
            open_str = true;
        }
        if ((getFlags() & 0x04) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'maximum_pressure_on_tube'";
            open_str = true;
        }
        if ((getFlags() & 0x08) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'sensor_error'";
            open_str = true;
        }

        // This is the last check, so open_str needs no update after it.
        if ((getFlags() & 0x80) != 0) {
            if (open_str) {
                errors += ",";
            }
            errors += "'too_much_pressure'";
        }
        errors += "}";
        return errors;
    }

}
