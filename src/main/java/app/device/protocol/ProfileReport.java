/*
 * Holds the pressure values of a profile report and an optional ambient sensor byte. Whether that
 * byte is present is tracked separately, so a reading of 0 is told apart from having no sensor.
 */
package app.device.protocol;

import java.util.Arrays;
import java.util.List;

/**
 * this class holds the pressure values of a profile report and, optionally, an ambient sensor value.
 */
@SuppressWarnings({"unused"})
public class ProfileReport {

    private PressureValue[] pressureValues;

    private final boolean hasAmbientSensor;
    private final byte ambientSensor;

    public ProfileReport(PressureValue[] pressureValues) {
        this.pressureValues = pressureValues;
        this.hasAmbientSensor = false;
        this.ambientSensor = 0;
    }

    public ProfileReport(PressureValue[] pressureValues, byte ambientSensor) {
        this.pressureValues = pressureValues;
        this.hasAmbientSensor = true;
        this.ambientSensor = ambientSensor;
    }

    public List<PressureValue> getPressureValues() {
        // Arrays.asList returns a fixed-size list backed by the array. set therefore changes the
        // report itself, while add or remove throws UnsupportedOperationException.
        return Arrays.asList(pressureValues);
    }

    public List<PressureValue> getPressures() {
        return getPressureValues();
    }

    @Override
    public String toString() {
        String ret = "ProfileReport{";

        ret += "pressureValues:{";
        for (int i = 0; i < pressureValues.length; i++) {
            // Entries are labelled t1, t2 and so on, one per array slot, and a null slot prints as
            // null.
            ret += "t" + (1 + i) + "{";
            if (pressureValues[i] != null) {
                ret += pressureValues[i].toString();
            } else {
                ret += "null";
            }

            ret += "}";
            if (i + 1 < pressureValues.length) {
                ret += ",";
            } else {
                ret += "}";
            }
        }

        if (hasAmbientSensor) {
            ret += ",ambientSensor:" + ambientSensor;
        }

        ret += "}";
        return ret;
    }
}
