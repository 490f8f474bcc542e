/*
 * Runs one request/response exchange on the main service's pressure characteristic and turns each
 * response frame into a status and a report for the listener. handleResponse picks a branch from
 * the type byte. Some frame types only stash their bytes and return PARTIAL_RESULT; a later frame
 * combines what was stashed into one report. The returned result tells SequencedAction whether the
 * exchange completed, failed, timed out or continues.
 */
package app.device;

import app.device.protocol.PipeError;
import app.device.protocol.ProfileReport;
import app.device.protocol.ReadingCodec;
import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.SequencedAction;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

abstract class ProtocolOperation extends SequencedAction {
    /**
     * Set by an 0xE1 or 0xE4 frame and read by 0xE3 and 0xE6 frames; only 0xE6 clears it.
     */
    private byte[] statusBytes;
    private byte[] lastPayload;
    private PipeError[] tubeErrors;
    /**
     * Keys from an 0xF5 frame; the next 0xE3 frame uses them and then clears them.
     */
    private byte[] sequenceKeys;
    /**
     * Optional: each branch that reports checks for null, so without a listener frames are still
     * consumed and results still returned.
     */
    private ProtocolOperation.ResultListener listener;

    ProtocolOperation(BleDevice device) {
        super(device, 100.f, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_PRESSURE);
        // 750 seconds is 12.5 minutes for the whole exchange.
        this.setTimeout(750L, TimeUnit.SECONDS);
    }

    // Frames start with 0xFF; the second byte selects the message type, the payload starts at index 4.
    @Override
    public BleAction.ActionResult handleResponse(byte[] data) {
        // Cleared first, so after 0x00, 0x01, 0xF5, 0xE1, 0xE2, 0xE4 or an unrecognised frame it
        // stays null.
        this.lastPayload = null;
        if (data[0] == (byte)0xFF) {
            if (data[1] == 0) {
                return BleAction.ActionResult.PARTIAL_RESULT;
            }
            if (data[1] == 1) {
                // copyOfRange zero-pads past the end of the frame: a 10-byte frame yields 6 data
                // bytes and 6 zeros here.
                ProfileReport report = ReadingCodec.buildReadingFromRaw(Arrays.copyOfRange(data, 4, 16));
                if (listener != null)
                    listener.onResult(ProtocolStatus.COMPLETED, report);
                return BleAction.ActionResult.COMPLETED;
            }
            if (data[1] == (byte)0xF0) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReadingShort(lastPayload);
                // The acknowledgement payload also goes to dispatchNotify, with no status bytes.
                dispatchNotify(null, lastPayload, data[1]);
                if (listener != null) {
                    listener.onResult(ProtocolStatus.ACK_RECEIVED, report);
                }
                return BleAction.ActionResult.PARTIAL_RESULT;
            }

            if (data[1] == (byte)0xF2) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReading(lastPayload, data[1]);
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_SYNC_INCORRECT, report);
                return BleAction.ActionResult.FAILED;
            }

            if (data[1] == (byte)0xF3) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReading(lastPayload, data[1]);
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_INVALID_MODE_REQUESTED, report);
                return BleAction.ActionResult.FAILED;
            }

            // 0xF1 and 0xF4 both map to the checksum failure.
            if (data[1] == (byte)0xF1 || data[1] == (byte) 0xF4) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReading(lastPayload, data[1]);
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_INCORRECT_CHECKSUM, report);
                return BleAction.ActionResult.FAILED;
            }

            if (data[1] == (byte)0xF5) {
                sequenceKeys = Arrays.copyOfRange(data, 4, 16);
                return BleAction.ActionResult.PARTIAL_RESULT;
            }

            if (data[1] == (byte)0xF6 || data[1] == (byte)0xF7) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReading(lastPayload, data[1]);
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_ACK_TIMEOUT, report);
                // 0xF6 and 0xF7 end the exchange as TIMED_OUT, not FAILED.
                return BleAction.ActionResult.TIMED_OUT;
            }

            if (data[1] == (byte)0xF8) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                ProfileReport report = ReadingCodec.buildReading(lastPayload, data[1]);
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_DEVICE_IS_BUSY, report);
                return BleAction.ActionResult.FAILED;
            }

            if (data[1] == (byte)0xE1) {
                // Takes 13 bytes (indices 4 to 16), where 0xE4 takes 12.
                statusBytes = Arrays.copyOfRange(data, 4, 17);
                return BleAction.ActionResult.PARTIAL_RESULT;
            }

            if (data[1] == (byte)0xE2) {
                // Reads data[4] to data[15] directly, so unlike copyOfRange this throws on a frame
                // shorter than 16 bytes.
                tubeErrors = new PipeError[12];
                for (int i = 4; i < 16; i++) {
                    tubeErrors[i - 4] = new PipeError(data[i]);
                }
                return BleAction.ActionResult.PARTIAL_RESULT;
            }

            if (data[1] == (byte)0xE3) {
                lastPayload = Arrays.copyOfRange(data, 4, 17);
                // Any of the stashed keys, tube errors or status bytes is null if its frame did
                // not arrive earlier.
                ProfileReport report = ReadingCodec.buildFullReading(lastPayload, sequenceKeys, tubeErrors, statusBytes);
                // Only the keys are reset; tube errors and status bytes carry over to later
                // reports.
                sequenceKeys = null;
                if (listener != null)
                    listener.onResult(ProtocolStatus.FAILED_ERROR_SET_RECEIVED, report);

                return BleAction.ActionResult.FAILED;
            }

            if (data[1] == (byte)0xE4) {
                statusBytes = Arrays.copyOfRange(data, 4, 16);
                return BleAction.ActionResult.PARTIAL_RESULT;
            }

            if (data[1] == (byte)0xE6) {
                lastPayload = Arrays.copyOfRange(data, 4, 16);
                // Pairs this payload with the stashed status bytes. Both go to dispatchNotify
                // before the status bytes are cleared, so the next 0xE6 needs a fresh status
                // frame.
                ProfileReport report = ReadingCodec.buildReadingFromPairs(lastPayload, statusBytes, data[1]);
                dispatchNotify(statusBytes, lastPayload, data[1]);
                statusBytes = null;
                if (listener != null)
                    listener.onResult(ProtocolStatus.OPERATION_STATUS_RECEIVED, report);
                return BleAction.ActionResult.PARTIAL_RESULT;
            }
        }
        // Returned for any frame not starting with 0xFF or whose type byte matches no branch.
        return null;
    }

    public void setResultListener(ProtocolOperation.ResultListener listener) {
        this.listener = listener;
    }
    
    interface ResultListener {
        void onResult(ProtocolStatus status, ProfileReport report);
    }

    enum ProtocolStatus {
        COMPLETED,
        FAILED_DEVICE_IS_BUSY,
        FAILED_SYNC_INCORRECT,
        FAILED_INVALID_MODE_REQUESTED,
        FAILED_ACK_TIMEOUT,
        FAILED_INCORRECT_CHECKSUM,
        FAILED_ERROR_SET_RECEIVED,
        OPERATION_STATUS_RECEIVED,
        ACK_RECEIVED
    }
}
