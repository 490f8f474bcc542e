/*
 * Models one serial frame: a sync byte, a command id and a payload limited to 11 bytes. toBytes
 * writes the sync byte, a length that counts the command id, a 16-bit little-endian checksum, the
 * id and then the payload. parse reads the same layout back and returns null for frames it cannot
 * read.
 */
package app.bed.command;

import b.a.a.codec.ByteUtils;

class SerialCommand {

    private final byte sync;
    private final byte commandId;
    private final byte[] data;

    /**
     * this constructor creates a serial command object with sync byte 0xFF and the specified command ID.
     * @param commandId the command ID to be applied to the serial command frame.
     */
    SerialCommand(byte commandId) {
        this.commandId = commandId;
        // With an empty payload, toBytes gives five bytes; id 0x02 becomes FF 01 02 00 02.
        this.data = new byte[0];
        this.sync = (byte) 0xFF;
    }

    /**
     * this constructor creates a serial command object with the specified sync byte, command ID and command payload.
     * @param sync the sync byte
     * @param commandId the command ID
     * @param data the command payload
     */
    SerialCommand(byte sync, byte commandId, byte[] data) {
        this.sync = sync;
        this.commandId = commandId;
        if (data == null) {
            data = new byte[0];
        }
        if (data.length > 11) {
            throw new IllegalArgumentException("Data length cannot contain more than 11 bytes");
        }
        this.data = data;
    }

    SerialCommand(byte commandId, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        // command 9 may carry more than 11 bytes
        if (data.length > 11 && commandId != (byte)9) {
            throw new IllegalArgumentException("Data length cannot contain more than 11 bytes");
        }
        this.commandId = commandId;
        this.data = data;
        this.sync = (byte) 0xFF;
    }

    static SerialCommand parse(byte[] data) {
        if (data == null || data.length < 5) {
            return null;
        }
        byte sync = data[0];
        if (sync == 0) {
            return null;
        }
        // Byte 1 counts the command id plus the payload, so 0x01 means no payload. 0x00 gives -1
        // and is rejected, and so is a count longer than the bytes after offset 5. Bytes past the
        // counted payload are ignored.
        int messageLength = (data[1] & 0xFF) - 1;
        if (messageLength < 0 || messageLength > data.length - 5) {
            return null;
        }
        byte[] messageData = new byte[messageLength];
        System.arraycopy(data, 5, messageData, 0, messageData.length);
        // This constructor still enforces the 11-byte limit. A length byte above 0x0C, with enough
        // bytes present, throws IllegalArgumentException instead of returning null.
        SerialCommand command = new SerialCommand(sync, data[4], messageData);

        return command;
    }

    public byte[] getData() {
        return data;
    }

    public byte getSync() {
        return sync;
    }

    protected byte[] toBytes() {
        byte[] bytes = new byte[data.length + 5];

        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) (data.length + 1);
        // Sum of the unsigned id and payload bytes. For example, id 0x09 with payload 0xFF, 0x02
        // sums to 0x10A, which is stored as 0x0A and then 0x01.
        int checksum = commandId & 0xff;
        for (int i = 0; i < data.length; i++) {
            bytes[5+i] = data[i];
            checksum += data[i] & 0xff;
        }

        bytes[2] = (byte) (checksum & 0xff);
        bytes[3] = (byte) ((checksum >> 8) & 0xff);
        bytes[4] = commandId;

        return bytes;
    }

    @Override
    public String toString() {
        return "SerialCommand{" +
                "sync=" + ByteUtils.toHex(sync) +
                ", commandId=" + ByteUtils.toHex(commandId) +
                ", data=" + ByteUtils.toHex(data) +
                '}';
    }
}
