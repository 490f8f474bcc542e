/*
 * Holds one sleep session decoded from a 20-byte header record, and collects the movement records
 * that follow it. parse reads the id, the length, the start time and twelve profile pressures.
 * addMovementData then pairs alternate records into SessionMovement objects until length/2 of them
 * are complete. Every instance shares the static lastSleepDate: each constructor call reads the
 * value left by the previous one and replaces it, so the order in which sessions are parsed
 * matters.
 */
package app.bed.command;

import app.device.protocol.PressureValue;
import b.a.a.codec.ByteUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class DreamSession {

    private final int id;
    private final int length;
    private final Date startDate;
    private final Date sleepDate;
    private final PressureValue[] profilePressure;
    private final List<SessionMovement> movements = new ArrayList<>();
    private boolean hasDownloadedMovements = false;

    // start date of the previously parsed session, used as the sleep date of the next one
    private static Date lastSleepDate;

    DreamSession(int id, int length, Date startDate, PressureValue[] profilePressure, boolean saveAsSleepDate) {
        this.id = id;
        this.length = length;
        this.startDate = startDate;
        // The sleep date is the start date of the previously constructed session when that session
        // was built with saveAsSleepDate true. Otherwise, and for the first session ever built, it
        // is null.
        this.sleepDate = lastSleepDate;
        if (saveAsSleepDate) {
            lastSleepDate = startDate;
        } else {
            lastSleepDate = null;
        }
        this.profilePressure = profilePressure;
    }

    /**
     * creates a DreamSession object based on the provided byte data
     * @param data the input data that needs to be parsed.
     * @return an instance of DreamSession that is parsed from the byte input.
     */
    static DreamSession parse(byte[] data) {
        int idRange = 0;

        // when the first and second byte have the same high bit, the ID range is the difference of the lower 7 bits
        if ((data[1] & 0x80) == (data[0] & 0x80)) {
            // For example, 0x02 and 0x0B share a clear high bit and give 11 - 2 = 9. 0x02 and 0x8B
            // differ in that bit, so the range stays 0.
            idRange = (data[1] & 0x7f) - (data[0] & 0x7f);
        }

        byte id = data[0];
        // Little-endian 16-bit length from bytes 2 and 3; for example 0x0C, 0x00 gives 12. The id
        // above stays a signed byte, so 0x90 is stored as -112.
        int length = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);

        PressureValue[] pressure = new PressureValue[12];
        for (int i = 0; i < pressure.length; i++) {
            // Bytes 8 to 19 are decoded with fromByte, so the input must hold at least 20 bytes,
            // and a negative byte becomes a seconds value rather than millibars.
            pressure[i] = PressureValue.fromByte(data[8 + i]);
        }

        long timeInSeconds = ByteUtils.bytesToLong(Arrays.copyOfRange(data, 4, 8));
        Date startDate = new Date(timeInSeconds * 1000);

        // the start date is kept as sleep date when the id range is greater than 7
        boolean saveAsSleepDate = idRange > 7;
        DreamSession dreamSession = new DreamSession(id, length, startDate, pressure, saveAsSleepDate);

        return dreamSession;
    }

    public int getDuration() {
        // Each movement uses two records, a start and an end, so the movement count is the length
        // halved with integer division; length 7 gives 3.
        return length / 2;
    }

    public int getId() {
        return id;
    }

    void addMovementData(byte[] data) {
        int index = movements.size();
        // Records alternate: an open last movement takes this record as its end, and otherwise the
        // record starts a new movement.
        if (index != 0 && !movements.get(index - 1).isComplete()) {
            SessionMovement sessionMovement = movements.get(index - 1);
            sessionMovement.update(data);

            // The flag is only checked after an end record. With length 6 it turns true on the
            // sixth record, when the third movement closes. A session whose length/2 is 0 never
            // sets it here.
            hasDownloadedMovements = movements.size() == length / 2;
        } else {
            SessionMovement sessionMovement = SessionMovement.parse(data);
            movements.add(sessionMovement);
        }
    }

    public List<SessionMovement> getMovements() {
        return movements;
    }

    public Date getSleepDate() {
        return sleepDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean hasDownloadedMovements() {
        return hasDownloadedMovements;
    }

    @Override
    public String toString() {
        return "DreamSession{" +
                "id=" + id +
                ", length=" + length +
                ", startDate=" + startDate +
                ", sleepDate=" + sleepDate +
                ", profilePressure=" + Arrays.toString(profilePressure) +
                ", sessionMovementList=" + movements +
                ", hasDownloadedMovements=" + hasDownloadedMovements +
                '}';
    }
}
