/*
 * Uploads a hex record file to the cuff in 15-byte chunks. prepare reads the file and keeps the
 * payload bytes of records whose byte 3 is 0, placing them after a 30-byte header. It then fills
 * the header with an MD5 digest, two lengths and a timestamp, and derives packetCount. buildPacket
 * sends the chunk at offset, and handleResponse moves offset on each 0xF3 acknowledgement. A 0xF0
 * reply ends the upload with a status that goes to the listener once.
 */
package app.bed.command;

import b.a.a.codec.ByteUtils;
import ble.device.BleDevice;
import app.device.CuffDevice;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class FileUploadCommand extends BedCommand {
    enum UploadStatus {
        COMPLETE,
        DATA_DOES_NOT_FIT_ON_MEMORY,
        SESSION_IS_RUNNING,
        PROFILE_SET_IS_RUNNING,
        FILE_IS_TOO_LONG,
        MD5_FAILED,
        FAILED_UNKNOWN_ERROR
    }

    interface UploadListener {
        void onResult(ActionResult result, UploadStatus status);
    }

    private final CuffDevice settings;

    /**
     * Byte position in data of the next chunk to send; it grows by 15 per acknowledgement.
     */
    private int offset = 0;
    /**
     * Number of 15-byte chunks, set at the end of prepare from totalLength; it is 0 until prepare
     * runs.
     */
    private int packetCount = 0;
    private final File file;
    /**
     * Header plus payload built by prepare; it is null until prepare runs.
     */
    private byte[] data;

    private UploadListener listener;

    FileUploadCommand(BleDevice device, File file, CuffDevice settings) {
        super(device, 10000);
        this.file = file;
        this.settings = settings;
    }

    /**
     * Returns every line of the file in order, or an empty list when the file does not exist. An
     * IOException from reading passes to the caller.
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> data = new ArrayList<>();
        if(!file.exists()) {
            return new ArrayList<>();
        }
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String line = "";

        while (true) {
            line = bufferedReader.readLine();
            if (line == null) {
                break;
            } else {
                data.add(line);
            }
        }
        bufferedReader.close();
        return data;
    }

    @Override
    public ActionResult handleResponse(SerialCommand response) {
        ActionResult result = ActionResult.FAILED;
        UploadStatus status = UploadStatus.FAILED_UNKNOWN_ERROR;
        // An acknowledgement moves offset to the next 15-byte slot, and SEND_NEXT_CMD is returned
        // while offset / 15 is below packetCount. For example, with packetCount 3 the first two
        // acknowledgements give SEND_NEXT_CMD and the third gives FAILED (offset 45, 45 / 15 = 3);
        // COMPLETED comes only from a 0xF0 reply.
        if (response.getSync() == (byte) 0xF3) {
            offset += 15;

            if (offset / 15 < packetCount) {
                result = ActionResult.SEND_NEXT_CMD;
            } else {
                result = ActionResult.FAILED;
            }
        } else if (response.getSync() == (byte) 0xF0) {
            if (response.getData()[0] == (byte) 0x00) {
                result = ActionResult.COMPLETED;
                status = UploadStatus.COMPLETE;
            } else if (response.getData()[0] == (byte) 0xFF) {
                result = ActionResult.FAILED;
                if (response.getData()[1] == (byte) 0xF1) {
                    status = UploadStatus.SESSION_IS_RUNNING;
                } else if (response.getData()[1] == (byte) 0xF2) {
                    status = UploadStatus.PROFILE_SET_IS_RUNNING;
                } else if (response.getData()[1] == (byte) 0xF3) {
                    status = UploadStatus.FILE_IS_TOO_LONG;
                } else if (response.getData()[1] == (byte) 0xF4) {
                    status = UploadStatus.MD5_FAILED;
                }
            }
        }
        // The listener hears only final outcomes, never the intermediate acknowledgements. A reply
        // with any other sync byte also reaches it, as FAILED with FAILED_UNKNOWN_ERROR.
        if (listener != null && result != ActionResult.SEND_NEXT_CMD) {
            listener.onResult(result, status);
        }
        return result;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected int completedWeight() {
        return 100;
    }

    @Override
    protected int preparedWeight() {
        return 5;
    }

    @Override
    protected int subscribedWeight() {
        return 10;
    }

    @Override
    public double calculateWeight() {
        // This equals completedWeight() / getWeight(), because defaultWeight() times packetCount is
        // 100. With 4 packets, 25 * 4 = 100.
        return defaultWeight() * (double) packetCount / getWeight();
    }

    /**
     * Each chunk's share of completedWeight; with packetCount 4 each chunk is worth 100 / 4 = 25.
     * If packetCount is still 0, 1.0 / 0 gives Infinity rather than throwing.
     */
    @Override
    protected double defaultWeight() {
        return (1.0 / packetCount) * completedWeight();
    }

    @Override
    protected void prepare() {
        List<String> dataList = null;
        int sizeOfData = 0;
        // stays 0 when reading or parsing fails before the buffer is complete
        int totalLength = 0;

        try {
            dataList = readLines(file);
            for (String str : dataList) {
                try {
                    // Keeps the text after the first colon. A line without a colon throws inside
                    // this inner try; the exception is printed and the whole line is decoded.
                    str = str.split(":")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] bdata = ByteUtils.fromHex(str);
                // bdata[0] less a quarter of itself in integer division; a length byte of 16 gives
                // 16 - 16 / 4 = 12 bytes. Only records whose byte 3 is 0 add to the size.
                int len = bdata[0] - (((int) bdata[0]) / 4);
                if (bdata[3] == 0) sizeOfData = sizeOfData + len;
            }
            // The first pass only sizes the buffer: 30 header bytes, then the payload. The second
            // pass decodes the same lines again and fills the buffer from index 30.
            data = new byte[sizeOfData + 30];
            int indexByte = 30;
            for (String str : dataList) {
                try {
                    str = str.split(":")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] bdata = ByteUtils.fromHex(str);
                int len = bdata[0] - (((int) bdata[0]) / 4);
                if (bdata[3] == 0) {
                    int internalInd = 0;
                    byte[] dataTemp = new byte[len];
                    // every 4-byte group of the record carries 3 payload bytes
                    for (int i = 0; i <= len; i = i + 4) {
                        // The group at record byte i + 4 lands at i - internalInd, which equals 3
                        // * (i / 4); groups at i = 0, 4 and 8 fill payload bytes 0-2, 3-5 and 6-8.
                        System.arraycopy(bdata, i + 4, dataTemp, i - internalInd, 3);
                        internalInd++;
                    }
                    System.arraycopy(dataTemp, 0, data, indexByte, dataTemp.length);
                    indexByte = indexByte + dataTemp.length;
                }
            }

            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            // Wall-clock seconds since the epoch, later written little-endian into bytes 10-13.
            long timestampSecsOfFirstPack = cal.getTimeInMillis() / 1000;

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // The digest covers the whole buffer while bytes 0-29 are still all zero. Its 16
                // bytes then go to bytes 14-29, so the lengths and timestamp written afterwards
                // are not part of the hash. If MD5 is unavailable, the exception is printed and
                // bytes 14-29 stay zero.
                md.update(data);
                byte[] digest = md.digest();
                System.arraycopy(digest, 0, data, 14, digest.length);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            totalLength = data.length;
            if(settings.isFirmwareAtLeast("1.1.0")) {
                // From firmware 1.1.0, trailing 0xFF bytes are not counted: totalLength becomes
                // the length up to the last byte that is not 0xFF. That value sets packetCount and
                // bytes 2-5, while bytes 6-9 keep the full buffer length.
                for (int i = data.length - 1; i > 0; i--) {
                    if (data[i] != (byte) 0xFF) {
                        totalLength = i + 1;
                        break;
                    }
                }
            }
            // Each 32-bit value is encoded least significant byte first; a totalLength of 300
            // (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
            byte[] sentLengthBytes = new byte[]{(byte) (totalLength & 0xFF), ((byte) ((totalLength >> 8) & 0xFF)), ((byte) ((totalLength >> 16) & 0xFF)), ((byte) ((totalLength >> 24) & 0xFF))};

            byte[] timestampBytes = new byte[]{(byte) (timestampSecsOfFirstPack & 0xFF), ((byte) ((timestampSecsOfFirstPack >> 8) & 0xFF)), ((byte) ((timestampSecsOfFirstPack >> 16) & 0xFF)), ((byte) ((timestampSecsOfFirstPack >> 24) & 0xFF))};

            byte[] dataLenBytes = new byte[]{(byte) (data.length & 0xFF), ((byte) ((data.length >> 8) & 0xFF)), ((byte) ((data.length >> 16) & 0xFF)), ((byte) ((data.length >> 24) & 0xFF))};
            System.arraycopy(sentLengthBytes, 0, data, 2, sentLengthBytes.length);
            System.arraycopy(dataLenBytes, 0, data, 6, dataLenBytes.length);
            // Bytes 0-1 of the header are never written and stay zero.
            System.arraycopy(timestampBytes, 0, data, 10, timestampBytes.length);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ceiling division: a totalLength of 31 gives 31 / 15 = 2, plus one for the 1-byte
        // remainder, so 3 chunks.
        packetCount = totalLength / 15;
        if (totalLength % 15 != 0) packetCount++;
    }

    @Override
    protected SerialCommand buildPacket() {
        int newLength = 15;
        // The last chunk is cut to what remains of data.length, not of totalLength. With a 40-byte
        // buffer, offsets 0, 15 and 30 send 15, 15 and 10 bytes.
        if (offset + 15 >= data.length) {
            newLength = data.length - offset;
        }
        byte[] subData = new byte[newLength];
        System.arraycopy(data, offset, subData, 0, subData.length);
        // Every chunk goes out under command byte 0x09.
        return new SerialCommand((byte) 0x09, subData);
    }
}
