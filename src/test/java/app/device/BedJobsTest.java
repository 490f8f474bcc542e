/*
 * Drives CuffDevice's tasks end to end against a BedSim installed at MAC, checking both what the
 * listeners report and the state BedSim recorded. Each test finds the bed with DeviceConnector,
 * usually pairs with it, then starts one or more tasks. Listeners fill a Res, and waitFor keeps
 * idling the main looper, where results are delivered, until a condition holds or 30 s pass. setUp
 * and tearDown clear the core's statics around every test so that a scan or sleep date cannot leak
 * from one test to the next.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cyteria.ibedflex.AppTestBase.resetStatics;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.Parcel;

import app.bed.command.DreamSession;
import app.bed.command.EraseDataController.EraseDataResult;
import app.bed.command.ForceSessionStartController.ForceSessionStartResponse;
import app.bed.command.LeftCalibrationController;
import app.bed.command.RightCalibrationController;
import app.bed.command.StopDreamTask.StopResult;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;
import app.device.protocol.ProfileReport;
import b.a.a.gatt.GattTask.Status;
import bedsim.BedSim;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** The Bluetooth core's jobs, through DeviceConnector and CuffDevice, against the bed's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BedJobsTest {
    /**
     * The address BedSim is installed under; the paired device must report it back.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Side indices for BedSim's per-side setters and getters such as sideProfile and calibration.
     */
    static final int L = BedSim.LEFT;
    static final int R = BedSim.RIGHT;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    BedSim bed;

    /** What a task reported: its status and value, once done. */
    static final class Res<T> {
        /**
         * Volatile and written last in set, so a poller that sees done true also sees status and
         * value.
         */
        volatile boolean done;
        Status status;
        T value;

        /**
         * Matches the two-argument listener shape, so tests can pass res::set directly; Void tasks
         * pass null as the value.
         */
        void set(Status status, T value) {
            this.status = status;
            this.value = value;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Stops any scan an earlier test left running before the new bed is installed.
        resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bed = BedSim.install(MAC);
    }

    @After
    public void tearDown() throws Exception {
        bed.uninstall();
        resetStatics();
    }

    /** GattTask works on AsyncTask's threads and posts its results to the main looper. */
    static void waitFor(BooleanSupplier ready) throws InterruptedException {
        // Each pass runs what is queued on the main looper, fails once 30 s have passed, and then
        // sleeps 5 ms so background threads can progress.
        long end = System.currentTimeMillis() + 30_000;
        while (!ready.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static <T> Res<T> await(Res<T> res) throws InterruptedException {
        waitFor(() -> res.done);
        return res;
    }

    /**
     * Disconnects the connector once the first device is reported; the device returned is not yet
     * connected, which the erase test relies on.
     */
    CuffDevice find() throws InterruptedException {
        DeviceConnector connector = new DeviceConnector(activity);
        AtomicReference<CuffDevice> found = new AtomicReference<>();
        connector.setListener(found::set);
        connector.connect();
        waitFor(() -> found.get() != null);
        connector.disconnect();
        return found.get();
    }

    /**
     * Pairing must end COMPLETED; every test that needs a live link starts here.
     */
    CuffDevice paired() throws InterruptedException {
        CuffDevice device = find();
        Res<Void> res = new Res<>();
        device.connect(activity, status -> res.set(status, null));
        assertEquals(Status.COMPLETED, await(res).status);
        return device;
    }

    /** Twelve tube pressures in millibar: first, first + 1, ... */
    static PressureValue[] pressures(int first) {
        // first + 11 must stay inside the range fromValue accepts: 127 passes and 200 throws, as
        // CodecTest shows.
        PressureValue[] pressures = new PressureValue[12];
        for (int i = 0; i < 12; i++) {
            pressures[i] = PressureValue.fromValue(first + i, PressureValue.PressureUnit.mb);
        }
        return pressures;
    }

    /**
     * A scan result whose record is exactly ADVERTISEMENT_DATA, with the service UUID and no flags
     * segment ahead of it, must still pass the connector's filter.
     */
    @Test
    public void findsABedWhoseAdvertisementStartsWithItsService() throws Exception {
        DeviceConnector connector = new DeviceConnector(activity);
        List<String> found = new CopyOnWriteArrayList<>();
        connector.setListener(device -> found.add(device.getAddress()));
        connector.connect();
        waitFor(() -> !found.isEmpty());
        // another bed, whose advertisement holds only its service UUID (no flags segment first)
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Built from the raw ADVERTISEMENT_DATA bytes, with an RSSI of -60 and the current time.
        ScanResult other = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02"),
            ScanRecord.parseFromBytes(CuffDevice.ADVERTISEMENT_DATA), -60, System.nanoTime());
        // Delivered straight to every callback the shadow scanner holds.
        scanner.getScanCallbacks().forEach(callback -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, other));
        assertTrue(found.toString(), found.contains("AA:BB:CC:DD:EE:02"));
        connector.disconnect();
    }

    /**
     * Counts live threads whose names begin with pool-, the names the default Executors thread
     * factory gives.
     */
    static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    /**
     * Runs three clock syncs in a row; the final waitFor fails unless the pool threads they used
     * have ended within 30 s.
     */
    @Test
    public void tasksLeaveNoThreadsBehind() throws Exception {
        CuffDevice device = paired();
        long before = poolThreads();
        for (int i = 0; i < 3; i++) {
            Res<Void> res = new Res<>();
            device.startClockSync(activity, status -> res.set(status, null), null);
            assertEquals(Status.COMPLETED, await(res).status);
        }
        waitFor(() -> poolThreads() <= before);
    }

    @Test
    public void findsTheBedPairsAndReadsItsInformation() throws Exception {
        CuffDevice device = paired();
        assertEquals(MAC, device.getAddress());
        assertTrue(device.isConnected());
        assertEquals("1.1.65", device.getFirmwareVersion());   // packed: BCD 1.1, build 65, bootloader 3
        assertEquals("3", device.getBootloaderVersion());
        assertEquals("1.2", device.getHardwareVersion());
        assertFalse(device.getSerialNumber().isEmpty());
    }

    @Test
    public void readsStatusAndPressures() throws Exception {
        // Right side recording and left side occupied before pairing, so the first status read
        // already shows both.
        bed.sessionState(R, BedSim.RECORDING);
        bed.occupy(L, true);
        CuffDevice device = paired();
        CuffStatus status = device.getLastStatus();
        // getSessionStatus reports the left side and getPresenceStatus the right, matching
        // CodecTest.
        assertEquals(CuffStatus.SessionStatus.STANDBY, status.getSessionStatus());
        assertEquals(CuffStatus.SessionStatus.RECORDING, status.getPresenceStatus());
        assertTrue(status.isActive());
        // Occupying the left sets presence valve index 5 and leaves index 6 off.
        assertEquals(Arrays.asList(true, false), Arrays.asList(status.getPresenceValves().get(5),
            status.getPresenceValves().get(6)));
        assertEquals(20, device.getLastReading().getPressureValues().get(11).getValue());

        // No new request is made: the listener receives a status pushed after the bed changes, and
        // the right side's occupancy shows at index 11.
        AtomicReference<CuffStatus> pushed = new AtomicReference<>();
        device.setDataListener(pushed::set);
        bed.occupy(R, true);
        waitFor(() -> pushed.get() != null);
        assertTrue(pushed.get().getPresenceValves().get(11));
    }

    @Test
    public void sendsAProfileToEachSide() throws Exception {
        CuffDevice device = paired();
        // Index 6 becomes a time value, so the right half mixes a duration with millibar values.
        PressureValue[] pressures = pressures(10);
        pressures[6] = PressureValue.fromValue(3, PressureValue.PressureUnit.s);
        Res<ProfileReport> res = new Res<>();
        List<Byte> notified = new CopyOnWriteArrayList<>();
        // Mode and profile go out in one task; the last listener records the type of every
        // notification it sees.
        device.readPressuresWithMode(activity, pressures, CuffDevice.PersonMode.TWO_PERSONS_TWO_SIDES,
            res::set, null, (statusBytes, payload, type) -> notified.add(type));

        assertEquals(Status.COMPLETED, await(res).status);
        // Indices 0-5 go to the left side and 6-11 to the right; 3 s arrives as 0x83, which is 3
        // with the top bit set, while 17-21 arrive unchanged.
        assertArrayEquals(new int[]{10, 11, 12, 13, 14, 15}, bed.sideProfile(L));
        assertArrayEquals(new int[]{0x83, 17, 18, 19, 20, 21}, bed.sideProfile(R));
        assertEquals(0xAF, bed.mode());
        // The report returns the time value in seconds, not in millibar.
        assertEquals("value:'3s'", res.value.getPressureValues().get(6).toString());
        assertEquals(21, res.value.getPressureValues().get(11).getValue());
        // Exactly one notification arrives during the task.
        assertEquals(Arrays.asList((byte) 0xE6), notified);
        // The task also refreshes the cached status: index 5 now holds 15.
        assertEquals(15, device.getLastStatus().getPressures().get(5).getValue());
    }

    @Test
    public void calibratesLeftAndRight() throws Exception {
        CuffDevice device = paired();
        Res<LeftCalibrationController.LeftCalibrationResult> left = new Res<>();
        // Both writes start before either is awaited, so the two tasks must not disturb each
        // other.
        device.writeLeftCalibration(activity, new byte[]{70, (byte) 175}, left::set);
        Res<RightCalibrationController.RightCalibrationResult> right = new Res<>();
        device.writeRightCalibration(activity, new byte[]{90, (byte) 185}, right::set);

        assertEquals(LeftCalibrationController.LeftCalibrationResult.CALIB_OK, await(left).value);
        assertEquals(RightCalibrationController.RightCalibrationResult.CALIB_OK, await(right).value);
        assertArrayEquals(new byte[]{70, (byte) 175}, bed.calibration(L));
        assertArrayEquals(new byte[]{90, (byte) 185}, bed.calibration(R));
    }

    @Test
    public void downloadsSessionsWithMovements() throws Exception {
        // Two sessions, the first with two movements; move takes start seconds, end seconds and a
        // kind code.
        bed.addSession(1546400000L).move(1546400100L, 1546400160L, 3).move(1546401000L, 1546401030L, 4);
        bed.addSession(1546500000L).move(1546500100L, 1546500130L, 1);
        CuffDevice device = paired();
        Res<List<DreamSession>> res = new Res<>();
        device.runProfileListTask(activity, res::set);

        assertEquals(Status.COMPLETED, await(res).status);
        List<DreamSession> sessions = res.value;
        assertEquals(2, sessions.size());
        DreamSession first = sessions.get(0);
        // Ids follow the order in which sessions were added, and start seconds become milliseconds
        // in the Date.
        assertEquals(Arrays.asList(1, 2, new Date(1546400000000L)),
            Arrays.asList(first.getId(), first.getDuration(), first.getStartDate()));
        // Kind 3 comes back as STRONG and kind 4 as UP.
        assertEquals(Arrays.asList("STRONG", "UP"), Arrays.asList(first.getMovements().get(0).getTypeOfMovement(),
            first.getMovements().get(1).getTypeOfMovement()));
        assertEquals(new Date(1546400160000L), first.getMovements().get(0).getEndDate());
        assertEquals(Arrays.asList(2, 1), Arrays.asList(sessions.get(1).getId(), sessions.get(1).getDuration()));
    }

    @Test
    public void erasesSessionsConnectingOnItsOwn() throws Exception {
        bed.addSession(1546400000L);
        // Not paired here: the erase task must open the link itself, and it closes the link again
        // when it ends.
        CuffDevice device = find();
        Res<EraseDataResult> res = new Res<>();
        device.runEraseTask(activity, res::set);

        assertEquals(EraseDataResult.ERASED, await(res).value);
        assertTrue(bed.erased());
        assertTrue(bed.sessions().isEmpty());
        assertFalse(device.isConnected());
    }

    @Test
    public void forcesSessionStartAndReadsTheConfig() throws Exception {
        CuffDevice device = paired();
        Res<ForceSessionStartResponse> res = new Res<>();
        // This connect overload takes a listener that also receives a response, and it forces a
        // session start after pairing.
        device.connect(activity, (status, response) -> res.set(status, response));

        assertEquals(Status.COMPLETED, await(res).status);
        String text = res.value.toString();
        assertTrue(text, text.contains("configState=LOADED") && text.endsWith("typeOfMattress=1}}}"));
        assertEquals(BedSim.RECORDING, bed.sessionState(L));
        assertEquals(BedSim.RECORDING, bed.sessionState(R));
    }

    @Test
    public void stopsLeftRightAndWholeBed() throws Exception {
        bed.sessionState(L, BedSim.RECORDING);
        CuffDevice device = paired();
        Res<StopResult> left = new Res<>();
        device.runStopLeftTask(activity, left::set);
        Res<StopResult> right = new Res<>();
        // runStopTask acts on the right side, which is not recording, hence WAS_NOT_RUNNING.
        device.runStopTask(activity, right::set);
        assertEquals(StopResult.STOPPED, await(left).value);
        assertEquals(StopResult.WAS_NOT_RUNNING, await(right).value);

        bed.sessionState(R, BedSim.RECORDING);
        Res<StopResult> both = new Res<>();
        device.runStopBothTask(activity, both::set);
        assertEquals(StopResult.STOPPED, await(both).value);
        // Every stop reaches the bed in request order, and the whole-bed stop ends the right
        // side's recording.
        assertEquals(Arrays.asList("LEFT", "RIGHT", "BED"), bed.stops());
        assertEquals(BedSim.STANDBY, bed.sessionState(R));
        // Two sessions are stored once both recordings have been stopped.
        assertEquals(2, bed.sessions().size());
    }

    @Test
    public void uploadsFirmwareFromAHexFile() throws Exception {
        // Three payload bytes of every four; the image ends in erased flash (FF) after 0x12.
        File hex = tmp.newFile("firmware.hex");
        // The two 16-byte records form eight groups of four; keeping three bytes of each gives 24
        // bytes: 01 to 0F, then 12, then eight FF.
        Files.write(hex.toPath(), Arrays.asList(":020000040000FA",
            ":100000000102030004050600070809000A0B0C0000", ":100008000D0E0F0012FFFF00FFFFFF00FFFFFF0000",
            ":00000001FF"));
        CuffDevice device = paired();
        // Called on the paired device before uploadFirmware.
        device.prepareFirmwareUpdate();
        Res<Object> res = new Res<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        device.uploadFirmware(activity, hex, res::set, progress::add);

        assertEquals(Status.COMPLETED, await(res).status);
        assertEquals("COMPLETE", String.valueOf(res.value));
        byte[] image = new byte[24];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < 15; i++) {
            image[i] = (byte) (i + 1);
        }
        image[15] = 0x12;
        assertArrayEquals(image, bed.firmware());
        assertFalse(progress.isEmpty());
    }

    @Test
    public void syncsTheBedsClock() throws Exception {
        CuffDevice device = paired();
        Res<Void> res = new Res<>();
        device.startClockSync(activity, status -> res.set(status, null), null);

        assertEquals(Status.COMPLETED, await(res).status);
        // Compared in seconds, with a tolerance of 2 for the time the task takes.
        assertEquals(System.currentTimeMillis() / 1000, bed.clock(), 2);
    }

    @Test
    public void comparesFirmwareVersionsPartByPart() {
        // A device built from an empty parcel; only firmwareVersion, which the test sets directly,
        // matters here.
        CuffDevice device = CuffDevice.CREATOR.createFromParcel(Parcel.obtain());
        device.firmwareVersion = "";   // not read yet
        // An empty version never counts as at least any version.
        assertFalse(device.isFirmwareAtLeast("1.1.0"));
        device.firmwareVersion = "1.1.6.5";
        assertTrue(device.isFirmwareAtLeast("1.1.0"));
        // Parts compare as numbers from the left: at the third part 6 < 7 decides, and the fourth
        // part is never reached.
        assertFalse(device.isFirmwareAtLeast("1.1.7"));
        assertFalse(device.isFirmwareAtLeast("1.2.0"));
        assertFalse(device.isFirmwareAtLeast("2.0.0"));
        device.firmwareVersion = "1.10.0";
        // 10 > 9 as numbers, although "10" sorts before "9" as text.
        assertTrue(device.isFirmwareAtLeast("1.9.9"));
        device.firmwareVersion = "2.0";
        // A shorter version still wins when its first part is larger: 2 > 1.
        assertTrue(device.isFirmwareAtLeast("1.4.1"));
    }

    @Test
    public void failureAnswersReachTheListener() throws Exception {
        CuffDevice device = paired();
        // failNext sets the byte the bed answers its next command with; the task then reports
        // FAILED with a null value.
        bed.failNext(0xF1);
        Res<EraseDataResult> erase = new Res<>();
        device.runEraseTask(activity, erase::set);
        assertEquals(Arrays.asList(Status.FAILED, null), Arrays.asList(await(erase).status, erase.value));
        // The failed erase leaves the bed's data in place.
        assertFalse(bed.erased());

        bed.failNext(0xF2);
        Res<StopResult> stop = new Res<>();
        device.runStopTask(activity, stop::set);
        assertEquals(Arrays.asList(Status.FAILED, null), Arrays.asList(await(stop).status, stop.value));

        bed.failNext(0xF8);
        Res<ProfileReport> profile = new Res<>();
        device.readPressures(activity, pressures(30), profile::set, null, null);
        assertEquals(Status.FAILED, await(profile).status);

        // A session state the code does not know: the stop task completes but reports FAILED.
        bed.sessionState(R, 4);
        Res<StopResult> unknown = new Res<>();
        device.runStopTask(activity, unknown::set);
        assertEquals(Arrays.asList(Status.COMPLETED, StopResult.FAILED), Arrays.asList(await(unknown).status, unknown.value));
    }

    @Test
    public void aDroppedLinkEndsTheTask() throws Exception {
        // The bed drops every link, so pairing ends DISCONNECTED.
        bed.dropLinks(true);
        CuffDevice device = find();
        Res<Void> pairing = new Res<>();
        device.connect(activity, status -> pairing.set(status, null));
        assertEquals(Status.DISCONNECTED, await(pairing).status);

        Res<EraseDataResult> erase = new Res<>();
        device.runEraseTask(activity, erase::set);
        // The erase task's own connection attempt ends TIMED_OUT, and the device stays
        // disconnected.
        assertEquals(Arrays.asList(Status.TIMED_OUT, null), Arrays.asList(await(erase).status, erase.value));
        assertFalse(device.isConnected());
    }
}
