/*
 * Decodes a status packet into a CuffStatus and hands it to onStatusDecoded through consume. Bytes
 * 0 to 11 give one pressure each, byte 12 the presence value, and byte 13 the packed state codes.
 * Bytes 14-15 and 16-17 are little-endian valve masks, and bytes 18 to 21 hold the time since the
 * last movement. The elapsed session time is assembled from spare bits of bytes 12, 13, 15 and 17.
 */
package app.device.protocol;

import ble.device.ValueCodec;
import b.a.a.codec.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;

public abstract class StatusCodec implements ValueCodec<CuffStatus> {

    /**
     * Both codes are masked to 0..3 before the lookup, so every lookup finds an entry.
     */
    private static final HashMap<Byte, CuffStatus.SessionStatus> stateByCode;

    static {
        stateByCode = new HashMap<>();
        stateByCode.put((byte) 0, CuffStatus.SessionStatus.STANDBY);
        stateByCode.put((byte) 1, CuffStatus.SessionStatus.STARTING);
        stateByCode.put((byte) 2, CuffStatus.SessionStatus.RECORDING);
        stateByCode.put((byte) 3, CuffStatus.SessionStatus.ENDING);
        stateByCode.put((byte) 4, CuffStatus.SessionStatus.INVALID);
    }

    /**
     * Reads two bytes, low byte first, as a valve mask. For example, 05 01 gives 0x0105, which
     * opens valves 1, 3 and 9.
     */
    private ValveStatus readLittleEndianShort(byte[] raw, int start, int end) {
        ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(raw, start, end));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return new ValveStatus(bb.getShort());
    }

    @Override
    public final CuffStatus decode(byte[] raw) {
        PressureValue[] values = new PressureValue[12];

        for (int i = 0; i < 12; ++i) {
            values[i] = new PressureValue(raw[i]);
        }

        // The session state is bits 0-1 of byte 13 and the presence state bits 2-3; after masking,
        // the byte's sign does not matter.
        byte sessionCode = (byte) (raw[13] & 0x3);
        byte presenceCode = (byte) (raw[13] >> 2 & 0x3);

        CuffStatus.SessionStatus sessionStatus = stateByCode.get(sessionCode);
        CuffStatus.SessionStatus presenceStatus = stateByCode.get(presenceCode);

        PressureValues presence = new PressureValues(raw[12],
            readLittleEndianShort(raw, 14, 16));

        MovementData movement = new MovementData(readLittleEndianShort(raw, 16, 18));

        // raw needs at least 18 bytes; copyOfRange zero-fills any of bytes 18 to 21 that are
        // missing.
        byte[] timeSinceLastLeft = Arrays.copyOfRange(raw, 18, 22);
        byte[] timeSinceSessionStart = new byte[2];

        // The high byte is the top six bits of byte 12 plus the top two bits of byte 13. The low
        // byte is the high nibble of byte 15 above the high nibble of byte 17.
        timeSinceSessionStart[1]
            = (byte) (raw[12] & 0xfc | (raw[13] & 0xc0) >> 6);
        int merge = raw[15] & 0xf0;
        timeSinceSessionStart[0]
            = (byte) ((raw[17] & 0xf0) >> 4 | merge);

        long timeSinceLastMovementLeft = ByteUtils.bytesToLong(timeSinceLastLeft);
        long timeSinceSessionStartL = ByteUtils.bytesToLong(timeSinceSessionStart);

        return new CuffStatus(values, sessionStatus, presenceStatus, presence, movement,
            timeSinceLastMovementLeft, timeSinceSessionStartL);
    }

    @Override
    public final void consume(CuffStatus value) {
        onStatusDecoded(value);
    }

    public abstract void onStatusDecoded(CuffStatus value);
}
