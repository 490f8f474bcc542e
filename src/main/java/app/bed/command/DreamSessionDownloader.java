/*
 * Reads sessions record by record from the sessions characteristic after sending START_PAYLOAD.
 * When no session is open, a response is parsed as a session header; otherwise it is a movement
 * record for the open session. A session joins the list when its movements are complete, or at
 * once when its duration is 0. Once a header has marked the download finished and the current
 * session then closes, the listener gets the whole list with COMPLETED. Every other response
 * returns PARTIAL_RESULT.
 */
package app.bed.command;

import app.device.CuffDevice;
import ble.device.BleDevice;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.SequencedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Action for downloading dream sessions from the bed.
 *
 */

class DreamSessionDownloader extends SequencedAction {

    public interface SessionListener {
        void onResult(BleAction.ActionResult actionResult, List<DreamSession> sessions);
    }

    private static final byte[] START_PAYLOAD = new byte[] {(byte) 0xFF, (byte) 0x00};

    private SessionListener listener = null;


    private static byte[] endMarker = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private DreamSession currentSession = null;
    private List<DreamSession> sessions = new ArrayList<>();

    private boolean finished = false;

    public DreamSessionDownloader(BleDevice device) {
        super(device, CuffDevice.SERVICE_MAIN, CuffDevice.CHARACTERISTIC_SESSIONS);
        setTimeout(600, TimeUnit.SECONDS);
    }

    @Override
    public final byte[] buildPayload() {
        return START_PAYLOAD;
    }

    @Override
    public BleAction.ActionResult handleResponse(byte[] responseBytes) {
        if (currentSession == null) {
            // Parsing comes before the end checks, so even the terminating record passes through
            // the DreamSession constructor and sets its shared lastSleepDate.
            currentSession = DreamSession.parse(responseBytes);

            if (Arrays.equals(responseBytes, endMarker) || responseBytes[0] == responseBytes[1]) {
                finished = true;
            }
            // The bytes are compared as signed values widened to int. A header with bytes 0x10 and
            // 0x18 is dropped, and the next response is read as a new header.
            if (responseBytes[1] == responseBytes[0] + 0x08) {
                currentSession = null;
            }

            // A zero-duration session has no movement records to wait for, so it is stored at
            // once. endMarker has zero length bytes, so it is stored and reported in this same
            // call.
            if (currentSession != null && currentSession.getDuration() == 0){
                sessions.add(currentSession);
                currentSession = null;
                if (finished) {
                    if (listener != null) {
                        listener.onResult(BleAction.ActionResult.COMPLETED, sessions);
                    }
                    return BleAction.ActionResult.COMPLETED;
                }
            }
        } else {
            currentSession.addMovementData(responseBytes);

            if (currentSession.hasDownloadedMovements()) {
                sessions.add(currentSession);
                if (finished) {
                    if (listener != null) {
                        listener.onResult(BleAction.ActionResult.COMPLETED, sessions);
                    }
                    currentSession = null;
                    return BleAction.ActionResult.COMPLETED;
                } else {
                    currentSession = null;
                }
            }
        }

        return BleAction.ActionResult.PARTIAL_RESULT;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

}
