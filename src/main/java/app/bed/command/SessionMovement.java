/*
 * Describes one movement within a session, built from two 20-byte records. parse reads the start
 * record, and update fills in the end from the next record, after which isComplete returns true.
 * Both records share one layout: a 12-bit id in bytes 0 and 1, a timestamp in seconds at bytes 4
 * to 7, and twelve pressures at bytes 8 to 19. DreamSession uses isComplete to decide whether a
 * record starts a new movement or closes the last one.
 */
package app.bed.command;

import app.device.protocol.PressureValue;
import b.a.a.codec.ByteUtils;
import java.util.Arrays;
import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SessionMovement {

    private int startId;
    private Date startDate;
    private int endId;
    private Date endDate;
    private String typeOfMovement;
    private boolean complete = false;
    private PressureValue[] startPressures;
    private PressureValue[] endPressures;

    private SessionMovement(int startId, Date startDate, PressureValue[] startPressures) {
        this.startId = startId;
        this.startDate = startDate;
        this.startPressures = startPressures;
    }

    static SessionMovement parse(byte[] data) {
        // The id takes byte 0 and the low nibble of byte 1; 0x34, 0x52 gives 0x234, which is 564.
        // The high nibble is ignored in a start record.
        int localStartId = (data[0] & 0xFF) + ((data[1] & 0xF) << 8);

        long timeInSeconds = ByteUtils.bytesToLong(Arrays.copyOfRange(data, 4, 8));
        Date localStartDate = new Date(timeInSeconds * 1000);

        PressureValue[] pressure = new PressureValue[12];
        for (int i = 0; i < pressure.length; i++) {
            // fromPressure reads each byte as unsigned millibars, so 0x85 gives 133 mb. The
            // session profile uses fromByte instead, which decodes differently.
            pressure[i] = PressureValue.fromPressure(data[8 + i]);
        }
        return new SessionMovement(localStartId, localStartDate, pressure);
    }

    public Date getEndDate() {
        return endDate;
    }

    void update(byte[] data) {
        endId = (data[0] & 0xFF) + ((data[1] & 0xF) << 8);

        // The high nibble of byte 1 selects the type. With byte 1 equal to 0x52 the type is 5,
        // DOWN, and the end id is 0x200 plus byte 0. Values 8 to 15 reach the default branch and
        // give LIGHT.
        int movementType = (data[1] & 0xF0) >> 4;
        switch (movementType) {
            case 1:
                typeOfMovement = "MEDIUM_1";
                break;
            case 2:
                typeOfMovement = "MEDIUM_2";
                break;
            case 3:
                typeOfMovement = "STRONG";
                break;
            case 4:
                typeOfMovement = "UP";
                break;
            case 5:
                typeOfMovement = "DOWN";
                break;
            case 6:
                typeOfMovement = "UP_MANUAL";
                break;
            case 7:
                typeOfMovement = "PWR_FAULT";
                break;
            default:
            case 0:
                typeOfMovement = "LIGHT";
                break;
        }

        long timeInSeconds = ByteUtils.bytesToLong(Arrays.copyOfRange(data, 4, 8));
        endDate = new Date(timeInSeconds * 1000);

        endPressures = new PressureValue[12];
        for (int i = 0; i < endPressures.length; i++) {
            endPressures[i] = PressureValue.fromPressure(data[8 + i]);
        }
        // Until this runs, endId is 0 and endDate, typeOfMovement and endPressures are null.
        complete = true;
    }

    public PressureValue[] getEndPressures() {
        return endPressures;
    }

    public Date getStartDate() {
        return startDate;
    }

    public PressureValue[] getStartPressures() {
        return startPressures;
    }

    public String getTypeOfMovement() {
        return typeOfMovement;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "SessionMovement{" +
                "startId=" + startId +
                ", startDate=" + startDate +
                ", endId=" + endId +
                ", endDate=" + endDate +
                ", typeOfMovement=" + typeOfMovement +
                ", complete=" + complete +
                ", startPressures=" + Arrays.toString(startPressures) +
                ", endPressures=" + Arrays.toString(endPressures) +
                '}';
    }
}
