/*
 * Wraps one valve mask from a status packet and decides once, at construction, whether it shows
 * movement. The other members read through to the ValveStatus.
 */
package app.device.protocol;

class MovementData {

    private final ValveStatus valves;
    private final boolean hasMovement;

    MovementData(ValveStatus status) {
        /* At least 4 open valve bits mean movement */

        int mvCount = 0;

        valves = status;

        // Counting stops at four because that already settles the answer. For example, mask 0x000F
        // opens valves 1 to 4 and sets hasMovement, while 0x0007 opens only three and does not.
        for (int i = 1; i < 13; i++) {
            if (status.isValveOpen(i)) {
                mvCount++;

                if (mvCount >= 4) {
                    break;
                }
            }
        }

        hasMovement = mvCount >= 4;
    }

    boolean isValveOpen(int number) {
        return valves.isValveOpen(number);
    }

    Boolean[] getValves() {
        return valves.getValves();
    }

    @Override
    public String toString() {
        String content = MovementData.class.getSimpleName();
        content += "{values:{";
        for (int i = 1; i < 13; i++) {
            content += isValveOpen(i);

            if (i + 1 < 13) {
                content += ",";
            } else {
                content += "},";
            }
        }

        // The bitmask prints as a signed short, so a mask with bit 15 set shows as negative.
        content += "content:" + valves.getBitmask() + ",";
        content += "HasMovement:" + hasMovement;
        content += "}";

        return content;
    }
}
