/*
 * Holds one decoded status packet as built by StatusCodec: twelve pressures, session and presence
 * states, presence and movement valve data, and two timers. Activity is decided once, in the
 * constructor. It is true when the elapsed session time is nonzero, when the presence state is not
 * STANDBY, or when presence reports someone on the mattress.
 */
package app.device.protocol;

import java.util.Arrays;
import java.util.List;

public class CuffStatus {

    private SessionStatus sessionStatus;
    private  SessionStatus presenceStatus;
    private PressureValue[] pressures;
    private PressureValues presence;
    private MovementData movement;
    private long timeSinceLastMovementLeft;
    private long sessionElapsed;
    private final boolean hasActivity;

    public enum SessionStatus {
        STANDBY, STARTING, RECORDING, ENDING, INVALID
    }

    CuffStatus(PressureValue[] pressures, SessionStatus sessionStatus, SessionStatus
        presenceStatus, PressureValues presence, MovementData movement, long
            timeSinceLastMovementLeft, long sessionElapsed) {

        this.pressures = pressures;
        this.sessionStatus = sessionStatus;
        this.presenceStatus = presenceStatus;
        this.presence = presence;
        this.movement = movement;
        this.timeSinceLastMovementLeft = timeSinceLastMovementLeft;
        this.sessionElapsed = sessionElapsed;
        // presence must be non-null here. No field has a setter, so isActive cannot change after
        // construction.
        this.hasActivity = this.sessionElapsed != 0 || this.presenceStatus != SessionStatus.STANDBY
            || this.presence.isSomeoneOnMattress();

    }

    public SessionStatus getSessionStatus() {
        return this.sessionStatus;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the ValveStatus array itself, so set() on
     * this list writes through to it.
     */
    public List<Boolean> getMovementValves() {
        return Arrays.asList(movement.getValves());
    }

    public List<Boolean> getPresenceValves() {
        return Arrays.asList(presence.getValues());
    }

    public List<PressureValue> getPressures() {
        return Arrays.asList(pressures);
    }

    public SessionStatus getPresenceStatus() {
        return presenceStatus;
    }

    /**
     * Returns the same field as getSessionStatus.
     */
    public SessionStatus getLastSessionStatus() {
        return sessionStatus;
    }

    public boolean isActive() {
        return hasActivity;
    }

    @Override
    public String toString() {
        String content = "{";
        content += "pressures:{";
        for (int i = 0; i < pressures.length; ++i) {
            content += pressures[i].getValue();

            if(i + 1 < pressures.length) {
                content += ",";
            } else {
                content += "},"; // end the pressures element
            }
        }

        content += "sessionStatus:" + sessionStatus + ",";
        content += "presence:" + presence.toString() + ",";
        content += "movement:" + movement.toString() + ",";
        content += "timeSinceLastMovementLeft:" + timeSinceLastMovementLeft;
        content += "}";
        return content;
    }
}
