/*
 * Robolectric tests that drive the app's main activity against a simulated bed and a test backend.
 * They cover the bed status screen and its legend, firmware updates, uploading and stopping
 * recorded sleep sessions, and recalibration. They also cover the location, Bluetooth, camera and
 * storage permission flows, and connection, server and upload failures. Each test seeds data
 * through the backend or the bed simulator, opens a screen from the drawer or with a tap, and
 * answers dialogs by their button text. It then polls with waitUntil until the screen settles
 * before asserting. The helpers at the end answer permission requests, switch GPS, select the
 * seeded bed and read which drawable a view shows.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bedsim.BedSim;

import com.cyteria.ibedflex.bedconnect.LegendFragment;
import com.cyteria.ibedflex.util.AppUtils;
import com.derucci.ngmatt.derucci.R;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** Issue 15: Bed status and its legend, the firmware update, the session manager, the permission flows. */
public class BedConnectJobsTest extends AppTestBase {
    /**
     * The tube views of each side, in the order tubo1 to tubo8, so index i in the checkBedStatus
     * loops names tube i+1; the left set ends in i and the right set in d.
     */
    private static final int[] LEFT_TUBES = {R.id.tubo1i, R.id.tubo2i, R.id.tubo3i, R.id.tubo4i, R.id.tubo5i, R.id.tubo6i, R.id.tubo7i, R.id.tubo8i};
    private static final int[] RIGHT_TUBES = {R.id.tubo1d, R.id.tubo2d, R.id.tubo3d, R.id.tubo4d, R.id.tubo5d, R.id.tubo6d, R.id.tubo7d, R.id.tubo8d};

    /**
     * Gives each side its own profile, occupies both sides, raises one left tube and one right
     * tube, and sets the right side moving, so one pushed status must draw differently on each
     * side; then it empties the left side and opens the legend.
     */
    @Test
    public void checkBedStatus() throws Exception {
        int user = seedUser();
        String bedId = seedBed(user);
        side(bedId, "1", profile(user, "Light", "Female", "160", "50"));   // left: a light woman
        side(bedId, "2", profile(user, "Heavy", "Male", "190", "100"));    // right: a heavy man
        selectBed(true);
        bed.occupy(BedSim.LEFT, true);
        bed.occupy(BedSim.RIGHT, true);
        bed.measure(0, 40);                // left head tube pumped up
        bed.measure(11, 35);               // right feet tube
        bed.moving(BedSim.RIGHT, true);    // the right side reclines

        drawer(R.id.nav_check_status);
        assertNotNull(find("The app will connect to the bed and read the pressure of each tube."));
        click("Accept");
        // The wait also needs the progress indicator gone, so the asserts below run only after the
        // connection step has finished; every connection wait in this class uses the same pair of
        // conditions.
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
        // Once connected, the connection info icon is expected hidden; checkStatusFailures taps it
        // while the bed is not connected.
        assertEquals(View.GONE, view(R.id.image_info_connection).getVisibility());
        assertEquals("Left - Light", ((TextView) view(R.id.tv_nobre_perfil_izquierda)).getText().toString());
        assertEquals("Right - Heavy", ((TextView) view(R.id.tv_nobre_perfil_derecha)).getText().toString());
        // The side images follow the sex of each side's profile: the Female profile on the left
        // gives cama_chica2 and the Male one on the right gives cama_chico2.
        assertEquals(R.drawable.cama_chica2, res(R.id.imagen_izquierda));
        assertEquals(R.drawable.cama_chico2, res(R.id.imagen_derecha));
        // The tubes are only expected to change after the simulator pushes a status.
        bed.pushStatus();
        // 20 mb is firm for the light woman (4), soft for the heavy man (2); the pumped tubes are firmer.
        waitUntil("the tubes", () -> res(R.id.tubo3i) == R.drawable.tubo4);
        // Both tubo1i and tubo2i must show tubo5, even though only measure index 0 was raised on
        // the left.
        assertEquals(R.drawable.tubo5, res(R.id.tubo1i));
        assertEquals(R.drawable.tubo5, res(R.id.tubo2i));
        // Starts at 2 because the first two left tubes were checked above; LEFT_TUBES[2] is
        // tubo3i, the view the wait polled, so tubo3i to tubo8i must all show tubo4.
        for (int i = 2; i < 8; i++) assertEquals("left " + i, R.drawable.tubo4, res(LEFT_TUBES[i]));
        // Stops before 7, so tubo1d to tubo7d must show tubo2s while the right side is set moving;
        // tubo8d is checked next with tubo4s, for the right tube measured at 35.
        for (int i = 0; i < 7; i++) assertEquals("right " + i, R.drawable.tubo2s, res(RIGHT_TUBES[i]));
        assertEquals(R.drawable.tubo4s, res(R.id.tubo8d));
        bed.occupy(BedSim.LEFT, false);    // she gets up: her tubes show empty
        // The test polls tubo3i again, and tubo0 is the drawable expected for a side with no one
        // on it.
        waitUntil("the left side empty", () -> res(R.id.tubo3i) == R.drawable.tubo0);

        click(R.id.image_info_leyenda);    // the legend
        waitUntil("the legend", () -> find("As expected") != null);
        // The legend is looked up by the tag "LeyendaFragment" and must be a LegendFragment, and
        // the toolbar title must switch to Information.
        assertTrue(main().getSupportFragmentManager().findFragmentByTag("LeyendaFragment") instanceof LegendFragment);
        assertEquals("Information", ((TextView) view(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Only indexes 0 and 6 are measured, yet tubo1i and tubo2i must both end up at tubo2, the
     * drawable for the pair's average, not at one from index 0 alone.
     */
    @Test
    public void checkStatusOfABedForOneSleeper() throws Exception {
        backend.addBed(seedUser(), BED, MAC, "1", "135");   // one sleeper: each tube is read with its pair on the other side
        selectBed(true);
        bed.occupy(BedSim.LEFT, true);
        bed.occupy(BedSim.RIGHT, true);
        bed.measure(0, 4);                 // the head pair: 4 and 12 mb, 8 on average against 20 / 2: softer (2)
        bed.measure(6, 12);
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
        bed.pushStatus();
        waitUntil("the head tubes", () -> res(R.id.tubo1i) == R.drawable.tubo2);
        assertEquals(R.drawable.tubo2, res(R.id.tubo2i));
    }

    /**
     * The simulator reports version 60 before login, so the update offer appears both on Sleep
     * quality after login and again on Bed status. The test then accepts it and follows the bed
     * through its restart.
     */
    @Test
    public void updateFirmware() throws Exception {
        bed.firmwareVersion(60);           // 1.1.60: older than the app's 1.1.65
        MainActivity2 main = loginWithBed();
        click("Cancel");                   // Sleep quality offers it too: not there
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the recommendation", () -> find("A firmware update is available for your bed. Update now?") != null);
        click("Accept");
        waitUntil("the update", () -> find("The firmware was updated.") != null);
        // The line progress must be at 90 or more by the time the success message shows, and its
        // container must be hidden at that point.
        assertTrue(((ProgressBar) main.findViewById(R.id.progressbar_line)).getProgress() >= 90);
        assertNotNull(bed.firmware());     // the bed holds the image, its MD5 checked
        assertEquals(View.GONE, main.findViewById(R.id.lyt_progress_upload).getVisibility());
        click("Accept");
        // After the final Accept, the installed version is read back from the
        // "Installed_Firmware_Version" preference, with 0 as the default when it was never
        // written.
        assertEquals(1165, AppUtils.getIntPreference("Installed_Firmware_Version", 0, main));
        assertNotNull(find("Finishing the firmware update..."));
        bed.firmwareVersion(65);           // the bed restarts on the new image
        later(20000);                      // then the app connects anew: no recommendation now
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
        // With the bed now reporting 65, the reconnect must not raise the offer again, so no
        // dialog may be open.
        assertTrue(dialog() == null);
        bed.occupy(BedSim.LEFT, true);     // and shows the bed's status again
        // Occupying the left side must move tubo3i off tubo0, which shows that statuses are read
        // again after the restart.
        waitUntil("the status anew", () -> res(R.id.tubo3i) != R.drawable.tubo0);
    }

    /**
     * night is two days back in epoch seconds, so the sessions start at night, night+86400 and
     * night+90000. The first has moves at +600 and +7000, the second has one, and the third has
     * none. After login only two sessions reach the backend, so the session without movements is
     * not sent.
     */
    @Test
    public void syncSessions() throws Exception {
        long night = System.currentTimeMillis() / 1000 - 2 * 86400;   // three nights on the bed, two with movements, reported
        bed.addSession(night).move(night + 600, night + 660, 3).move(night + 7000, night + 7030, 4);
        bed.addSession(night + 86400).move(night + 86400 + 900, night + 86400 + 960, 1);
        bed.addSession(night + 86400 + 3600);
        MainActivity2 main = loginWithBed();
        assertTrue(bed.erased() && bed.sessions().isEmpty());
        assertEquals(2, backend.sessions().size());
        JSONObject first = backend.sessions().get(0);
        assertEquals(date(night), first.getString("fechaInicio"));
        // The expected end is night+7030, the end of the session's last movement and the latest
        // time the simulator was given for it.
        assertEquals(date(night + 7030), first.getString("fechaFin"));
        assertEquals("1", first.getString("lecho"));
        // Two movements give 2 × 2 = 4 rows here, and the second session's single movement gives 2
        // rows below.
        assertEquals(4, backend.movements("1").size());   // a start and an end row per movement
        assertEquals(2, backend.movements("2").size());
        // The upload time must be stored in the default shared preferences; 0 is the default when
        // it was never set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("Last_time_sessions_were_uploaded", 0) > 0);
        assertTrue(find("No sessions yet") == null);
    }

    @Test
    public void stopSession() throws Exception {
        long night = System.currentTimeMillis() / 1000 - 86400;
        bed.addSession(night).move(night + 600, night + 660, 3);
        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);   // both sleepers' sessions still run
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);
        seedBed(seedUser());
        selectBed(false);
        waitUntil("the running session", () -> find("A sleep session is running") != null);
        // With both sides recording, each of the three stop choices must be enabled.
        for (String choice : new String[] {"Stop the left side", "Stop the right side", "Stop both sides"}) assertTrue(find(choice).isEnabled());
        click("Stop both sides");
        click("Accept");
        waitUntil("the stop", () -> find(STOPPED) != null);
        // The simulator records stopping both sides as a single "BED" stop, not as separate left
        // and right stops.
        assertEquals(Arrays.asList("BED"), bed.stops());
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.LEFT));
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.RIGHT));
        click("Accept");                   // then the night goes up; the stopped ones, without movements, are not reported
        waitUntil("the sync", () -> bed.erased() && !main().isProgressVisible() && find("Sleep quality") != null);
        // Only the seeded session, which has a movement, reaches the backend.
        assertEquals(1, backend.sessions().size());
    }

    @Test
    public void recalibrate() throws Exception {
        // The lowered tubes make the app ask its question, titled Info, as soon as the bed is
        // selected.
        bed.measure(2, 10);                // a left and a right tube lost pressure
        bed.measure(8, 12);
        seedBed(seedUser());
        selectBed(false);
        waitUntil("the question", () -> find("Info") != null);
        click("Accept");                   // the bed pumps them back to the profile's pressure
        waitUntil("the sync", () -> !main().isProgressVisible() && find("Sleep quality") != null && dialog() == null);
        // Index 2 of each side's profile must be back at 20 after the bed pumps.
        assertEquals(20, bed.sideProfile(BedSim.LEFT)[2]);
        assertEquals(20, bed.sideProfile(BedSim.RIGHT)[2]);
    }

    @Test
    public void stopSessionChoices() throws Exception {
        long night = System.currentTimeMillis() / 1000 - 86400;
        bed.addSession(night).move(night + 600, night + 660, 3);
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);  // only the right sleeper's session runs
        seedBed(seedUser());
        selectBed(false);
        waitUntil("the running session", () -> find("A sleep session is running") != null);
        // With only the right side recording, the left and both-sides choices must be disabled.
        assertTrue(!find("Stop the left side").isEnabled() && !find("Stop both sides").isEnabled());
        // Tells the simulator to fail the next command with the given code; the expected stop list
        // below still holds a single "RIGHT".
        bed.failNext(0xF1);                // the bed fails the first stop: the app tries again
        click("Stop the right side");
        click("Accept");
        waitUntil("the stop", () -> find(STOPPED) != null);
        assertEquals(Arrays.asList("RIGHT"), bed.stops());
        click("Accept");
        waitUntil("the sync", () -> bed.erased() && !main().isProgressVisible() && find("Sleep quality") != null);
        assertEquals(1, backend.sessions().size());

        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);   // half an hour later, the left one runs
        // Resets the "When last time" preference to 0 before reopening the reports, after which
        // the test expects the running-session question to appear again.
        AppUtils.putLongPreference("When last time", 0, main());
        drawer(R.id.nav_quality_reports);
        waitUntil("the running session", () -> find("A sleep session is running") != null);
        // The mirror of the first round: now only the left choice is enabled.
        assertTrue(find("Stop the left side").isEnabled() && !find("Stop the right side").isEnabled());
        click("Stop the left side");
        click("Accept");
        waitUntil("the stop", () -> find(STOPPED) != null);
        // Stops add up across both rounds, in the order they were made.
        assertEquals(Arrays.asList("RIGHT", "LEFT"), bed.stops());
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.LEFT));
        long start = bed.sessions().get(0).start;          // the session she slept, with a movement
        // Adds a movement to the session still on the bed, so that it qualifies for upload.
        bed.sessions().get(0).move(start + 60, start + 90, 2);
        click("Accept");
        waitUntil("the sync", () -> bed.sessions().isEmpty() && !main().isProgressVisible() && dialog() == null);
        // Two in all: the one uploaded in the first round plus this one.
        assertEquals(2, backend.sessions().size());
    }

    @Test
    public void locationServicesOff() throws Exception {
        loginWithBed();
        location(false);
        drawer(R.id.nav_check_status);
        assertEquals("Notice", texts().get(0));
        assertNotNull(find(LOCATION));
        click("Cancel");                   // nothing goes on
        // After Cancel there must be no dialog, no progress indicator and no intent in outside,
        // which collects the intents the app starts outside itself.
        assertTrue(dialog() == null && !main().isProgressVisible() && outside.isEmpty());
        drawer(R.id.nav_check_status);
        click("Accept");                   // the system's location settings
        // The last intent started must open the system location settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", outside.get(outside.size() - 1).getAction());
        location(true);                    // turned on there; Bed status opened anew goes on
        drawer(R.id.nav_check_status);
        assertNotNull(find(EXPLANATION));
    }

    @Test
    public void locationPermission() throws Exception {
        MainActivity2 main = loginWithBed();
        // The permission is denied at the application level, so opening Bed status must make the
        // app request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        drawer(R.id.nav_check_status);
        // 2179 is the request code this flow must use; while the rationale flag is false, a
        // refusal leads to the NEVER_ASK message.
        answerPermission(2179, false);     // refused: asked again, the system no longer asks
        assertNotNull(find(NEVER_ASK));
        click("Accept");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        drawer(R.id.nav_check_status);     // the app explains why, then asks
        assertEquals("Location", texts().get(0));
        assertNotNull(find(LOCATION));
        click("OK");
        answerPermission(2179, true);      // granted: on to the bed
        assertNotNull(find(EXPLANATION));
        click("Accept");
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
    }

    @Test
    public void bluetoothOff() throws Exception {
        MainActivity2 main = loginWithBed();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter makes opening Bed status start ACTION_REQUEST_ENABLE, which is found
        // as the last intent in outside.
        shadowOf(adapter).setEnabled(false);
        drawer(R.id.nav_check_status);
        Intent ask = outside.get(outside.size() - 1);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The result is delivered to the activity through its shadow, and idle() runs the work it
        // posts before the message is looked up.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);   // refused
        idle();
        assertNotNull(find("Bluetooth must be on to talk to the bed."));
        click("Accept");
        drawer(R.id.nav_check_status);
        ask = outside.get(outside.size() - 1);
        // The adapter is enabled before the OK result arrives, so its state already matches the
        // answer.
        shadowOf(adapter).setEnabled(true);                                  // allowed
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        click("Accept");
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
    }

    @Test
    public void cameraPermission() throws Exception {
        loginWithBed();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        drawer(R.id.nav_my_beds);
        click(R.id.button_new_imatt);
        click(R.id.scan_qr);
        // The camera flow must use request code 2180 and, like the location flow, show NEVER_ASK
        // after a refusal.
        answerPermission(2180, false);
        assertNotNull(find(NEVER_ASK));
        click("Accept");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(R.id.scan_qr);
        assertNotNull(find("The camera is needed to scan the QR code of the bed."));
        click("OK");
        // A camera is registered with ShadowCamera before the grant, so one exists when the
        // scanner starts; the test passes once CaptureActivity is launched.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        answerPermission(2180, true);
        waitFor(CaptureActivity.class);
    }

    @Test
    public void storagePermission() throws Exception {
        // The session starts eight hours back, and the wait makes sure sessionList holds it before
        // Share is tapped.
        long night = System.currentTimeMillis() / 1000 - 8 * 3600;
        bed.addSession(night).move(night + 600, night + 660, 3).move(night + 7000, night + 7030, 4);
        loginWithBed();
        waitUntil("the night's report", () -> !main().sessionList.isEmpty() && !main().isProgressVisible());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.toolbar_share);
        // The storage flow must use request code 2181.
        answerPermission(2181, false);
        assertNotNull(find(NEVER_ASK));
        click("Accept");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(R.id.toolbar_share);
        assertNotNull(find("Storage access is needed to share the report."));
        click("OK");
        answerPermission(2181, true);
        // Once storage is granted, sharing must end in a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, outside.get(outside.size() - 1).getAction());
    }

    @Test
    public void checkStatusFailures() throws Exception {
        loginWithBed();
        // A second simulator at another address is the only bed in range, so the scan finds no
        // match and the tick never appears.
        BedSim other = BedSim.install("AA:BB:CC:DD:EE:02");   // only another bed in range: no match
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the scan to end", () -> find("Could not connect to the bed.") != null);
        assertTrue(res(R.id.image_connection) != R.drawable.tick);
        click("Accept");                   // what the connection icon means
        click(R.id.image_info_connection);
        assertNotNull(find("A tick shows that the bed is connected. Stay close to the bed with Bluetooth on."));
        click("Accept");
        other.uninstall();
        // Replaces the bed field with a fresh simulator at MAC, so the rest of this test talks to
        // it.
        bed = BedSim.install(MAC);
        bed.dropLinks(true);               // the bed drops every link: five tries, then the user chooses
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the retry question", () -> find("Retry") != null);
        assertNotNull(find("Could not connect to the bed."));
        bed.dropLinks(false);
        click("Retry");
        waitUntil("the connection tick", () -> res(R.id.image_connection) == R.drawable.tick && !main().isProgressVisible());
        bed.firmwareVersion(100);          // 1.1.100: newer than the app can talk to
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the refusal", () -> find("This app cannot talk to this bed firmware.") != null);
        click("Accept");
        backend.stop();                    // the server is down
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the server error", () -> find("The server could not be reached. Try again later.") != null);
        // The server error must also leave the progress indicator hidden.
        assertTrue(!main().isProgressVisible());
    }

    @Test
    public void firmwareUploadFailures() throws Exception {
        bed.firmwareVersion(60);
        loginWithBed();
        click("Cancel");
        // A running left session keeps the bed refusing the upload until it is set back to STANDBY
        // below.
        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);   // the bed refuses an update while a session runs
        drawer(R.id.nav_check_status);
        click("Accept");
        waitUntil("the recommendation", () -> find("A firmware update is available for your bed. Update now?") != null);
        click("Accept");
        waitUntil("the retry question", () -> find("Retry") != null);   // after five refusals
        assertNotNull(find("Could not connect to the bed."));
        // After the refusals nothing is installed on the simulator.
        assertTrue(bed.firmware() == null);
        bed.sessionState(BedSim.LEFT, BedSim.STANDBY);    // the session ends
        click("Retry");
        waitUntil("the update", () -> find("The firmware was updated.") != null);
        // After the session ends, Retry alone is enough for the upload to go through.
        assertNotNull(bed.firmware());
    }

    @Test
    public void syncFailures() throws Exception {
        long night = System.currentTimeMillis() / 1000 - 8 * 3600;
        bed.addSession(night).move(night + 600, night + 660, 3);
        int user = seedUser();
        String bedId = seedBed(user);
        // Dropped links force the Retry question before any sync can happen.
        bed.dropLinks(true);               // the bed drops every link: five tries, then the user chooses
        selectBed(false);
        waitUntil("the retry question", () -> find("Retry") != null);
        assertNotNull(find("Could not connect to the bed."));
        bed.dropLinks(false);
        click("Retry");
        // Meanwhile the bed is removed from the account (on another phone): the server refuses the sessions.
        backend.call("borrarimatt", new JSONObject().put("idImatts", bedId).put("usuario", user));
        // The removal makes the backend refuse the upload, so the app must show this message and
        // store nothing.
        waitUntil("the refusal", () -> find("The data could not be processed.") != null);
        assertTrue(backend.sessions().isEmpty());
        assertTrue(!bed.erased() && bed.sessions().size() == 1);   // the bed keeps them for the next time
        click("Accept");
        // Accepting the message still leads to the Sleep quality screen, with no progress
        // indicator.
        waitUntil("the report", () -> !main().isProgressVisible() && find("Sleep quality") != null);
    }

    // ---- helpers ----

    private static final String EXPLANATION = "The app will connect to the bed and read the pressure of each tube.";
    /**
     * These texts are matched exactly by find. EXPLANATION is the Bed status intro; LOCATION
     * serves both the location-off notice and the permission rationale; NEVER_ASK follows a
     * refusal while the rationale flag is false.
     */
    private static final String LOCATION = "Location must be on to find the bed over Bluetooth.";
    private static final String STOPPED = "The running session on the bed was stopped.";
    private static final String NEVER_ASK = "The permission was denied. You can allow it in the system settings.";

    /**
     * The last request answered. answerPermission compares by identity, so a call made when the
     * app has not asked again fails instead of answering the old request a second time.
     */
    private ShadowActivity.PermissionsRequest lastAsked;

    /** The system asked for a permission with this code (the app's request): the user grants or refuses it. */
    private void answerPermission(int code, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main()).getLastRequestedPermission();
        assertTrue("no permission asked", asked != null && asked != lastAsked);
        // The request code must match the one the flow under test uses, which catches a request
        // coming from the wrong flow.
        assertEquals(code, asked.requestCode);
        lastAsked = asked;
        // The grant is given to the application before the callback, so the permission is already
        // held when onRequestPermissionsResult runs.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Sends a single result entry, which matches the single permission each of these flows
        // asks for.
        main().onRequestPermissionsResult(code, asked.requestedPermissions,
            new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs the work the callback posted, so the dialogs it opens can be found right away.
        idle();
    }

    /** Epoch seconds as the app sends dates. */
    private static String date(long seconds) {
        // Multiplies by 1000 because Date takes milliseconds, so 86400 becomes 86,400,000; the
        // result is formatted in the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** Location (GPS) on or off in the system. */
    private static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Logs in and taps the bed in My beds: Sleep quality opens and syncs with the bed (waited for if asked). */
    private void selectBed(boolean waitSync) {
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(BED) != null);
        answer(DialogInterface.BUTTON_POSITIVE);   // "select a bed first"
        click(BED);
        // The fragment in the container is captured before the tap, so the wait can tell when
        // Sleep quality has replaced it; it also needs the progress indicator gone.
        Object first = main().getSupportFragmentManager().findFragmentById(R.id.container);
        if (waitSync) waitUntil("the sync with the bed", () -> main().getSupportFragmentManager().findFragmentById(R.id.container) != first
            && !main().isProgressVisible());
    }

    /** A profile of the user with these measures, made as the app's profile form makes one; returns its id. */
    private String profile(int user, String name, String sex, String height, String weight) throws Exception {
        // Only name, sex, height and weight vary, and the other fields are fixed; the id is read
        // from the response's "Id perfil" value.
        JSONObject in = new JSONObject().put("usuario", user).put("nombre", name).put("descripcion", "").put("posicion", "Supine")
            .put("sexo", sex).put("altura", height).put("peso", weight).put("funcion", "0").put("presiones", "33333333");
        return ((JSONObject) backend.call("insertperfil", in)).getString("Id perfil");
    }

    /** The profile goes on this side of the bed ("1" left, "2" right), as the app's send does. */
    private void side(String bedId, String side, String profileId) throws Exception {
        // Goes through the same backend call the app uses, so the status screen reads the side's
        // profile from the server.
        backend.call("changeperfilactivo", new JSONObject().put("cama", bedId).put("idPerfiles", profileId).put("lecho", side));
    }

    /** The drawable resource an ImageView shows, or a view's background. */
    private int res(int id) {
        View v = view(id);
        // ImageViews report their drawable and other views their background, which lets the tube
        // views be read either way.
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
        // Returns 0 when nothing is set, so the result never equals a drawable id; otherwise it
        // returns the resource id Robolectric's shadow recorded when the drawable was created.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
