package bedsim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the air bed (the mattress controller the app reaches over Bluetooth LE). The bed is
 * a device: this is not its firmware, only a plain stand-in that lets the app's own Bluetooth code
 * (app/, ble/, b/) run under Robolectric 4.18.1 in tests and local runs. It is not part of the app.
 *
 * <p>Radio: while no link is up it advertises to every active LE scan (a result at once and every
 * ADVERTISING_MS after, as a real bed does, with the bytes DeviceConnector.connect matches,
 * CuffDevice.ADVERTISEMENT_DATA), on the address the caller gives it. It completes each connection a
 * moment after connectGatt
 * (ShadowBluetoothGatt.notifyConnection), offers the GATT services and characteristics CuffDevice
 * uses, each with a readable, decodable value (name "iMatt"; 2A26 1.2; 2A27 "NGMATT"; 2A28 packed
 * 0x11 65 3, i.e. firmware 1.1.65 and bootloader 3; STATUS; PRESSURE FF 01 with 20 mb per tube;
 * CONTROL its clock; PIPE its 2019-01-01 date), sees every write through the {@link BedGatt} shadow
 * and answers by notification on the written characteristic (only where the app has enabled
 * notifications in its 0x2902 descriptor, as a real GATT server does).
 *
 * <p>Bed: it keeps its own state and answers from it.
 * <ul>
 * <li>PRESSURE (profile): checks the 28-byte command (0x0F, mode, checksum of the 24 tube bytes)
 * and stores the 12 tube values (tubes 0-5 left side, 6-11 right) and the side mode; answers
 * per-tube states (E4), pressures (E6), then the reached profile (01); F1 on a bad checksum, F3 on
 * an unknown mode.</li>
 * <li>CONTROL (time): checks the 7-byte time and its checksum, sets its clock, echoes the time;
 * FF F1 when the frame is wrong.</li>
 * <li>CUFF_DATA (framed commands FF, N+1, checksum, cmd, data): 01 stop the session of the whole
 * bed (no data), the left (00) or the right side (01): answers the side's previous session state
 * (00 none, 01-03 running) and records the stopped session, FF for one side while in the one-side
 * mode; 02 erase the recorded sessions (refused with 00 while a session runs); 04 calibrate a side
 * (01 left / 02 right, weight, height; 00 when a value is 0), the weight becomes the side's
 * adjustment byte in the config; 07 force session start and config: starts a session on each idle
 * side and answers config state 01 (loaded) and the 8 config bytes (5 bytes, adjustment left and
 * right, mattress type); 09 firmware chunk: chunk 0 holds the header (total length at 2-5, image
 * length at 6-9, time at 10-13, MD5 at 14-29 of the image with bytes 0-29 zero); it expects
 * ceil(total / 15) chunks, acks all but the last with F3, fills the rest of the image with FF,
 * checks the MD5 and answers F0 00, or F0 FF F1 (session running), F3 (lengths), F4 (MD5).</li>
 * <li>MAIN/b6bab720 (FF 00): streams its recorded sessions that hold movements as 20-byte
 * records: per session a header (id, last id, 2 x movements, start time, profile), then a start
 * and an end record per movement; 20 zero bytes when it has none.</li>
 * <li>STATUS (22 bytes: pressures, presence flags, session state per side, presence and movement
 * valves, elapsed seconds): pushed after each change, on {@link #pushStatus()} and every
 * STATUS_MS, as its elapsed seconds change.</li>
 * </ul>
 *
 * <p>Use: {@code BedSim bed = BedSim.install("AA:BB:CC:DD:EE:01")} (it also switches Bluetooth
 * on), then read its state ({@link #sideProfile}, {@link #sessions}, {@link #stops}, ...) or turn
 * failure knobs ({@link #failNext}, {@link #dropLinks}); {@link #uninstall()} when done. Replies
 * are sent on the thread of the app's write; link events and advertising on the bed's threads.
 */
public final class BedSim {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /** Session states per side, as STATUS reports them (0 standby, 1 starting, 2 recording, 3 ending). */
    public static final int STANDBY = 0;
    public static final int RECORDING = 2;

    static final UUID MAIN = UUID.fromString("f2348740-5a80-11e4-86f7-0002a5d5c51b");
    static final UUID PRESSURE = UUID.fromString("96dcd8c0-5a8a-11e4-b07a-0002a5d5c51b");
    static final UUID STATUS = UUID.fromString("83e26b60-5a8d-11e4-8a2e-0002a5d5c51b");
    static final UUID LOG = UUID.fromString("b6bab720-5f80-11e4-94d6-0002a5d5c51b");
    static final UUID CUFF_SERVICE = UUID.fromString("866f7780-5a90-11e4-bb37-0002a5d5c51b");
    static final UUID CUFF = UUID.fromString("aa40ed00-65c2-11e4-9de0-0002a5d5c51b");
    static final UUID CONTROL_SERVICE = UUID.fromString("f3740520-86bf-11e4-a036-0002a5d5c51b");
    static final UUID CONTROL = UUID.fromString("0ccd9540-86c0-11e4-9f08-0002a5d5c51b");
    static final UUID PIPE_SERVICE = UUID.fromString("3dfafd40-90ef-11e4-b4ef-0002a5d5c51b");
    static final UUID PIPE = UUID.fromString("def0d9a0-90ee-11e4-8e4a-0002a5d5c51b");
    static final UUID CCC = sig(0x2902);
    /** Flags, then a complete list of one 128-bit service UUID: the bytes the app's scan matches. */
    static final byte[] ADVERTISEMENT = bytes(0x02, 0x01, 0x06, 0x11, 0x07, 0xDF, 0xFB, 0xA7, 0x80, 0x07,
        0x00, 0x41, 0x43, 0x53, 0x45, 0x44, 0x74, 0x74, 0x61, 0x4D, 0x69);
    /** Advertising interval: a scan that missed a result (its listener set a moment late) gets the next one. */
    static final long ADVERTISING_MS = 1000;
    /** STATUS period: the bed streams it while notifications are on (notify sends none otherwise). */
    static final long STATUS_MS = 1000;
    static final long MADE = 1546300800L;   // 2019-01-01, the date the PIPE characteristic reports
    static final int R = BluetoothGattCharacteristic.PROPERTY_READ;
    static final int RWNI = R | BluetoothGattCharacteristic.PROPERTY_WRITE
        | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    static volatile BedSim current;

    private final String mac;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final Thread air = new Thread(this::advertise, "bedsim-air");
    private final ScanResult advert;
    private volatile BluetoothGatt gatt;
    private volatile boolean running = true;
    private volatile boolean dropLinks;

    private final byte[] profile = new byte[12];   // as written: millibar, or 0x80 | seconds
    private final byte[] measured = new byte[12];  // millibar
    private int mode = 0x0F;
    private final int[] state = new int[2];
    private final long[] since = new long[2];
    private final byte[][] calibration = new byte[2][];
    private final byte[] config = {1, 0, 0, 0, 0, 0, 0, 1};
    private final boolean[] occupied = new boolean[2];
    private final boolean[] moving = new boolean[2];
    private final List<Session> sessions = new ArrayList<>();
    private final List<String> stops = new ArrayList<>();
    private boolean erased;
    private long clockOffset;
    private ByteArrayOutputStream upload;
    private int chunksLeft;
    private int imageSize;
    private byte[] firmware;
    private int failNext;

    /** One recorded sleep session; a test may add movements (times in epoch seconds). */
    public static final class Session {
        public final long start;
        final byte[] pressures;
        /** {from, to, type}: type 0 light, 1-2 medium, 3 strong, 4 up, 5 down, 6 up manual, 7 power fault. */
        public final List<long[]> movements = new ArrayList<>();

        Session(long start, byte[] pressures) {
            this.start = start;
            this.pressures = pressures;
        }

        public Session move(long from, long to, int type) {
            movements.add(new long[]{from, to, type});
            return this;
        }
    }

    private BedSim(String mac) {
        this.mac = mac;
        adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        // Every scan gets this one result, so the RSSI stays -50 and the timestamp stays at
        // install time; real Android reports each advertisement with its own RSSI and timestamp.
        advert = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -50, System.nanoTime());
        Arrays.fill(profile, (byte) 20);
        Arrays.fill(measured, (byte) 20);
        clockOffset = MADE - wallSeconds();
        service(sig(0x1800), characteristic(sig(0x2A00), R, "iMatt".getBytes(StandardCharsets.US_ASCII)));
        service(sig(0x180A), characteristic(sig(0x2A26), R, bytes(1, 2)),
            characteristic(sig(0x2A27), R, "NGMATT".getBytes(StandardCharsets.US_ASCII)),
            characteristic(sig(0x2A28), R | BluetoothGattCharacteristic.PROPERTY_NOTIFY, bytes(0x11, 65, 3)));
        service(MAIN, characteristic(STATUS, R | BluetoothGattCharacteristic.PROPERTY_NOTIFY, status()),
            characteristic(PRESSURE, RWNI, tubes(0x01, profile)), characteristic(LOG, RWNI, new byte[2]));
        service(CUFF_SERVICE, characteristic(CUFF, RWNI, new byte[1]));
        service(CONTROL_SERVICE, characteristic(CONTROL, RWNI, time(clock())));
        byte[] made = new byte[4];
        le32(made, 0, MADE);
        service(PIPE_SERVICE, characteristic(PIPE, R, made));
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this::connecting);
    }

    /** Switches Bluetooth on and puts a bed with this address in range (replacing any earlier one). */
    public static synchronized BedSim install(String mac) {
        if (current != null) {
            current.uninstall();
        }
        BedSim bed = new BedSim(mac);
        current = bed;
        bed.air.setDaemon(true);
        bed.air.start();
        return bed;
    }

    /** Takes the bed out of range: it stops advertising and answering. */
    public void uninstall() {
        running = false;
        air.interrupt();
        radio.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    // ---- state, for tests and the start command ----

    /** The 6 tube values last written to a side: millibar, or 0x80 | seconds. */
    public synchronized int[] sideProfile(int side) {
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = profile[side * 6 + i] & 0xFF;
        }
        return values;
    }

    /** The side mode byte of the last profile: 0xCF one person one side, 0xBF one person two sides, 0xAF two persons. */
    public synchronized int mode() {
        return mode;
    }

    public synchronized int sessionState(int side) {
        return state[side];
    }

    /** Sets a side's session state (any value: a test may give one the app does not know). */
    public synchronized void sessionState(int side, int value) {
        state[side] = value;
        since[side] = clock();
        pushStatus();
    }

    public synchronized byte[] calibration(int side) {
        return calibration[side];
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    public synchronized Session addSession(long startSeconds) {
        Session session = new Session(startSeconds, profile.clone());
        sessions.add(session);
        return session;
    }

    public synchronized boolean erased() {
        return erased;
    }

    /** Every stop request received, in order: "LEFT", "RIGHT" or "BED". */
    public synchronized List<String> stops() {
        return new ArrayList<>(stops);
    }

    /** The last firmware image received whole with a good MD5 (after its 30-byte header), or null. */
    public synchronized byte[] firmware() {
        return firmware;
    }

    /** Sets the firmware version the bed reports (2A28): 1.1.patch; it starts at 1.1.65. */
    public synchronized void firmwareVersion(int patch) {
        chars.get(sig(0x2A28)).setValue(bytes(0x11, patch, 3));
    }

    /** The bed's clock, epoch seconds. */
    public synchronized long clock() {
        return wallSeconds() + clockOffset;
    }

    /** The side's sleeper calibration (weight kg, height cm); the weight is its config adjustment. */
    public synchronized void calibrate(int side, int weight, int height) {
        calibration[side] = new byte[]{(byte) weight, (byte) height};
        config[5 + side] = (byte) weight;
    }

    public synchronized void occupy(int side, boolean someone) {
        occupied[side] = someone;
        pushStatus();
    }

    /** A tube's measured pressure changes (someone lies on it, it leaks): STATUS reports it. */
    public synchronized void measure(int tube, int millibar) {
        measured[tube] = (byte) millibar;
        pushStatus();
    }

    /** A side's movement (reclination) valves open or close: STATUS reports them. */
    public synchronized void moving(int side, boolean open) {
        moving[side] = open;
        pushStatus();
    }

    /** Sends the current STATUS notification (if the app has enabled it). */
    public synchronized void pushStatus() {
        notify(STATUS, status());
    }

    // ---- knobs ----

    /** Answers the next command (CUFF_DATA, PRESSURE or CONTROL) with this failure code, e.g. 0xF1. */
    public synchronized void failNext(int code) {
        failNext = code;
    }

    /** When on, every link the app opens is accepted and dropped at once. */
    public void dropLinks(boolean drop) {
        dropLinks = drop;
    }

    // ---- radio ----

    private void advertise() {
        Map<ScanCallback, Long> told = new HashMap<>();   // each scan's next advertisement (wall ms)
        long nextStatus = 0;
        while (running) {
            try {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                Set<ScanCallback> active = scanner == null || connected() ? Collections.emptySet()
                    : ((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getScanCallbacks();
                told.keySet().retainAll(active);
                for (ScanCallback callback : active) {
                    long now = System.currentTimeMillis();
                    if (told.getOrDefault(callback, 0L) <= now) {
                        told.put(callback, now + ADVERTISING_MS);
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
                    }
                }
                if (System.currentTimeMillis() >= nextStatus) {
                    pushStatus();
                    nextStatus = System.currentTimeMillis() + STATUS_MS;
                }
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();   // e.g. a scan list changing under the loop; try again
            }
        }
    }

    private void connecting(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        synchronized (this) {
            gatt = g;
            for (BluetoothGattCharacteristic c : chars.values()) {
                BluetoothGattDescriptor ccc = c.getDescriptor(CCC);
                if (ccc != null) {
                    // Subscriptions are cleared on every link, bonded or not, whereas a Bluetooth
                    // GATT server keeps a bonded client's CCC values between connections.
                    ccc.setValue(new byte[2]);   // a new link starts unsubscribed
                }
            }
        }
        boolean drop = dropLinks;
        if (!drop) {
            services.forEach(shadow::addDiscoverableService);
        }
        radio.execute(() -> {
            shadow.notifyConnection(mac);
            if (drop) {
                shadow.notifyDisconnection(mac);
            }
        });
    }

    private boolean connected() {
        BluetoothGatt g = gatt;
        return g != null && ((ShadowBluetoothGatt) Shadow.extract(g)).isConnected();
    }

    private synchronized void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = chars.get(uuid);
        c.setValue(value);
        BluetoothGattDescriptor ccc = c.getDescriptor(CCC);
        BluetoothGatt g = gatt;
        if (running && connected() && ccc != null && (ccc.getValue()[0] & 3) != 0) {
            ((ShadowBluetoothGatt) Shadow.extract(g)).getGattCallback().onCharacteristicChanged(g, c, value);
        }
    }

    // ---- commands ----

    synchronized void written(BluetoothGatt g, BluetoothGattCharacteristic c) {
        if (g != gatt || !running) {
            return;
        }
        byte[] v = c.getValue();
        int fail = failNext;
        failNext = 0;
        if (c.getUuid().equals(CUFF) && v.length >= 5) {
            if (fail != 0) {
                notify(CUFF, frame(fail, v[4]));
            } else {
                command(v[4], Arrays.copyOfRange(v, 5, Math.min(v.length, 4 + (v[1] & 0xFF))));
            }
        } else if (c.getUuid().equals(PRESSURE)) {
            profile(v, fail);
        } else if (c.getUuid().equals(CONTROL)) {
            clockSync(v, fail);
        } else if (c.getUuid().equals(LOG)) {
            download();
        }
    }

    private void profile(byte[] v, int fail) {
        int sum = 0;
        for (int i = 4; i < v.length; i++) {
            sum += v[i] & 0xFF;
        }
        int m = v.length > 1 ? v[1] & 0xFF : 0;
        if (fail == 0 && (v.length != 28 || v[0] != 0x0F || ((v[2] & 0xFF) | (v[3] & 0xFF) << 8) != sum)) {
            fail = 0xF1;
        } else if (fail == 0 && m != 0x0F && m != 0xCF && m != 0xBF && m != 0xAF) {
            fail = 0xF3;
        }
        if (fail != 0) {
            notify(PRESSURE, tubes(fail, new byte[12]));
            return;
        }
        if (m != 0x0F) {
            mode = m;
        }
        for (int i = 0; i < 12; i++) {
            profile[i] = v[5 + 2 * i];
            if (profile[i] >= 0) {
                measured[i] = profile[i];
            }
        }
        byte[] done = new byte[12];
        Arrays.fill(done, (byte) 5);
        notify(PRESSURE, tubes(0xE4, done));
        notify(PRESSURE, tubes(0xE6, measured));
        notify(PRESSURE, tubes(0x01, profile));
        pushStatus();
    }

    private void clockSync(byte[] v, int fail) {
        byte sum = 0;
        for (int i = 3; i < v.length; i++) {
            sum += v[i];
        }
        if (fail != 0 || v.length != 7 || v[0] != 0x0F || v[1] != 0x0F || v[2] != sum) {
            notify(CONTROL, bytes(0xFF, 0xF1));
            return;
        }
        clockOffset = le32(v, 3) - wallSeconds();
        notify(CONTROL, v.clone());
    }

    private void command(int cmd, byte[] d) {
        switch (cmd) {
            case 0x01:
                stop(d);
                break;
            case 0x02:
                boolean idle = state[LEFT] == STANDBY && state[RIGHT] == STANDBY;
                if (idle) {
                    sessions.clear();
                    erased = true;
                }
                notify(CUFF, frame(0xFF, cmd, idle ? 1 : 0));
                break;
            case 0x04:
                int side = d.length == 3 ? d[0] - 1 : -1;
                boolean ok = (side == LEFT || side == RIGHT) && d[1] != 0 && d[2] != 0;
                if (ok) {
                    calibrate(side, d[1], d[2]);
                }
                notify(CUFF, frame(0xFF, cmd, ok ? 1 : 0));
                break;
            case 0x07:
                for (int s = LEFT; s <= RIGHT; s++) {
                    if (state[s] == STANDBY) {
                        state[s] = RECORDING;
                        since[s] = clock();
                    }
                }
                int[] reply = new int[9];
                reply[0] = 1;
                for (int i = 0; i < 8; i++) {
                    reply[i + 1] = config[i];
                }
                notify(CUFF, frame(0xFF, cmd, reply));
                pushStatus();
                break;
            case 0x09:
                chunk(d);
                break;
            default:
                notify(CUFF, frame(0xF2, cmd));
        }
    }

    private void stop(byte[] d) {
        int was;
        if (d.length == 0) {
            stops.add("BED");
            was = Math.max(end(LEFT), end(RIGHT));
        } else {
            int side = d[0];
            stops.add(side == LEFT ? "LEFT" : "RIGHT");
            was = mode == 0xCF ? 0xFF : end(side);
        }
        notify(CUFF, frame(0xFF, 0x01, was));
        pushStatus();
    }

    /** Ends a side's session, recording it if it was running; returns the state it had. */
    private int end(int side) {
        int was = state[side];
        if (was >= 1 && was <= 3) {
            sessions.add(new Session(since[side], profile.clone()));
        }
        state[side] = STANDBY;
        return was;
    }

    private void chunk(byte[] d) {
        if (upload == null) {
            int total = (int) le32(d, 2);
            imageSize = (int) le32(d, 6);
            int refuse = state[LEFT] != STANDBY || state[RIGHT] != STANDBY ? 0xF1
                : imageSize < 30 || total > imageSize || imageSize > (1 << 20) ? 0xF3 : 0;
            if (refuse != 0) {
                notify(CUFF, frame(0xF0, 0x09, 0xFF, refuse));
                return;
            }
            upload = new ByteArrayOutputStream();
            chunksLeft = (total + 14) / 15;
        }
        upload.write(d, 0, d.length);
        if (--chunksLeft > 0) {
            notify(CUFF, frame(0xF3, 0x09));
            return;
        }
        byte[] image = new byte[imageSize];
        Arrays.fill(image, (byte) 0xFF);
        byte[] got = upload.toByteArray();
        System.arraycopy(got, 0, image, 0, Math.min(got.length, imageSize));
        upload = null;
        byte[] md5 = Arrays.copyOfRange(image, 14, 30);
        Arrays.fill(image, 0, 30, (byte) 0);
        boolean good = Arrays.equals(md5, md5(image));
        if (good) {
            firmware = Arrays.copyOfRange(image, 30, imageSize);
        }
        notify(CUFF, good ? frame(0xF0, 0x09, 0x00) : frame(0xF0, 0x09, 0xFF, 0xF4));
    }

    private void download() {
        List<Session> held = new ArrayList<>();   // a session without movements is not reported
        for (Session s : sessions) {
            if (!s.movements.isEmpty()) {
                held.add(s);
            }
        }
        if (held.isEmpty()) {
            notify(LOG, new byte[20]);
            return;
        }
        int last = held.size();
        for (int k = 0; k < last; k++) {
            Session s = held.get(k);
            notify(LOG, record(k + 1, last, 2 * s.movements.size(), s.start, s.pressures));
            int id = 0;
            for (long[] move : s.movements) {
                id++;
                notify(LOG, record(id, id >> 8 & 0x0F, 0, move[0], measured));
                notify(LOG, record(id, (int) move[2] << 4 | id >> 8 & 0x0F, 0, move[1], measured));
            }
        }
    }

    // ---- encodings ----

    private byte[] status() {
        byte[] s = new byte[22];
        System.arraycopy(measured, 0, s, 0, 12);
        int elapsed = 0;   // seconds since the earliest running session started
        for (int side = LEFT; side <= RIGHT; side++) {
            if (state[side] != STANDBY) {
                elapsed = (int) Math.min(0xFFFF, Math.max(elapsed, clock() - since[side]));
            }
        }
        int presence = (occupied[LEFT] ? 0x03F : 0) | (occupied[RIGHT] ? 0xFC0 : 0);
        s[12] = (byte) (elapsed >> 8 & 0xFC | (presence != 0 ? 2 : 0));
        s[13] = (byte) (state[LEFT] & 3 | (state[RIGHT] & 3) << 2 | (elapsed >> 8 & 3) << 6);
        s[14] = (byte) presence;
        s[15] = (byte) (presence >> 8 & 0x0F | elapsed & 0xF0);
        int valves = (moving[LEFT] ? 0x03F : 0) | (moving[RIGHT] ? 0xFC0 : 0);
        s[16] = (byte) valves;
        s[17] = (byte) ((elapsed & 0x0F) << 4 | valves >> 8 & 0x0F);
        return s;
    }

    private static byte[] tubes(int type, byte[] values) {
        byte[] f = new byte[16];
        f[0] = (byte) 0xFF;
        f[1] = (byte) type;
        System.arraycopy(values, 0, f, 4, 12);
        return f;
    }

    /** A framed CUFF_DATA reply: sync, N + 1, checksum (cmd + data) low and high, cmd, data. */
    private static byte[] frame(int sync, int cmd, int... data) {
        byte[] f = new byte[data.length + 5];
        int sum = cmd & 0xFF;
        for (int i = 0; i < data.length; i++) {
            f[5 + i] = (byte) data[i];
            sum += data[i] & 0xFF;
        }
        f[0] = (byte) sync;
        f[1] = (byte) (data.length + 1);
        f[2] = (byte) sum;
        f[3] = (byte) (sum >> 8);
        f[4] = (byte) cmd;
        return f;
    }

    private static byte[] record(int b0, int b1, int length, long time, byte[] pressures) {
        byte[] r = new byte[20];
        r[0] = (byte) b0;
        r[1] = (byte) b1;
        r[2] = (byte) length;
        r[3] = (byte) (length >> 8);
        le32(r, 4, time);
        System.arraycopy(pressures, 0, r, 8, 12);
        return r;
    }

    private static byte[] time(long seconds) {
        byte[] t = bytes(0x0F, 0x0F, 0, 0, 0, 0, 0);
        le32(t, 3, seconds);
        t[2] = (byte) (t[3] + t[4] + t[5] + t[6]);
        return t;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
            chars.put(c.getUuid(), c);
        }
        services.add(service);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            ccc.setValue(new byte[2]);
            c.addDescriptor(ccc);
        }
        return c;
    }

    private static UUID sig(int short16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static long le32(byte[] b, int at) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = v << 8 | (at + i < b.length ? b[at + i] & 0xFF : 0);
        }
        return v;
    }

    private static void le32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> 8 * i);
        }
    }

    private static long wallSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
