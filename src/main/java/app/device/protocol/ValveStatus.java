/*
 * Unpacks a 16-bit mask into twelve valve flags, with bit i becoming valve i+1. Bits 12 to 15 are
 * kept only in the raw bitmask.
 */
package app.device.protocol;

import java.util.Arrays;

class ValveStatus {

    private final Boolean[] valves;
    private final short bitmask;

    ValveStatus(short value) {
        this.bitmask = value;
        valves = new Boolean[12];
        for (int i = 0; i < 12; ++i) {
            valves[i] = (1 << i & value) != 0;
        }
    }

    /**
     * Valve numbers are 1-based, so 0 and 13 both throw.
     */
    boolean isValveOpen(int number) {
        if (number <= 0 || number > 12) {
            throw new IllegalArgumentException("INVALID valve index " + number);
        }
        return valves[number - 1];
    }

    /**
     * Returns the internal array itself, not a copy, so callers share it.
     */
    public Boolean[] getValves() {
        return valves;
    }

    short getBitmask() {
        return bitmask;
    }

    @Override
    public String toString() {
        return "valveStatus{value:" + Arrays.toString(valves) + ", status:" + bitmask + "}";
    }
}
