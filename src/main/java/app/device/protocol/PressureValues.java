/*
 * Wraps a flags byte and a ValveStatus. Bit 1 of the flags says whether someone is on the
 * mattress, bit 0 is kept as extraFlag, and valve queries go straight to the ValveStatus.
 */
package app.device.protocol;

/**
 * holds the pressure values in a byte as bit set with extra flags
 *
 */
@SuppressWarnings("unused")
class PressureValues {

    private final ValveStatus valves;

    private final boolean someoneOnMattress;
    private final boolean extraFlag;

    public PressureValues(byte flags, ValveStatus valves) {
        this.valves = valves;

        someoneOnMattress = (flags & 0x02) != 0;
        extraFlag = (flags & 0x01) != 0;
    }

    public boolean getValue(int index) {
        return valves.isValveOpen(index);
    }

    public Boolean[] getValues() {
        return valves.getValves();
    }

    public boolean isSomeoneOnMattress() {
        return someoneOnMattress;
    }

    @Override
    public String toString() {
        String ret = PressureValues.class.getSimpleName() + "{";

        ret += "values:{";
        // Prints valves 1 to 12, so the ValveStatus is queried with 1-based indexes here. The
        // bitmask follows, printed as an int.
        for (int i = 1; i < 13; i++) {
            ret += getValue(i);
            if (i + 1 < 13) {
                ret += ",";
            } else {
                ret += "},";
            }
        }

        ret += "content:" + (int) valves.getBitmask() + ",";
        ret += "IsSomeoneOnTheMattress:" + someoneOnMattress;

        ret += "}";

        return ret;
    }
}
