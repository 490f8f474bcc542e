/*
 * Drives the Settings screen's jobs through the running app, checking the results on the simulated
 * bed (BedSim) and on the test backend. The jobs are stopping a session per side, offering and
 * uploading firmware, changing the password, sending the contact form, the version, notification
 * and unit settings, bed information and the factory quality test. Each test logs in through
 * loginWithBed or loginWithoutBed and reaches Settings from the drawer with settings(row). It then
 * waits on dialogs through alert, accept and retryQuestion, which only match once the progress
 * overlay is gone. Assertions read state back from the bed simulator, the backend's stored
 * records, and the app's preferences and MainActivity2 fields.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import bedsim.BedSim;

import com.cyteria.ibedflex.connect.SettingsFragment2;
import com.cyteria.ibedflex.util.AppUtils;
import com.derucci.ngmatt.derucci.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the Settings jobs (connect/), run from the launcher against both stand-ins. */
public class ConnectJobsTest extends AppTestBase {
    /**
     * The bed serial without colons, which is the key of the quality test's pendingMacs map;
     * factoryQualityTest checks every stored test record's mac against it.
     */
    private static final String SERIAL = "AABBCCDDEE01";

    /**
     * Resolves a string resource through the Robolectric application, so the assertions compare
     * against the exact text the app shows instead of hard-coded wording.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Settings from the drawer, then this row. */
    private void settings(int row) {
        // Waiting on the logout row makes sure the Settings fragment is on screen before the row
        // is clicked.
        drawer(R.id.nav_settings);
        waitUntil("Settings", () -> view(R.id.logout).isShown());
        click(row);
    }

    /** Waits, the progress gone, for a dialog showing this message. */
    private void alert(int message) {
        alert(str(message));
    }

    private void alert(String message) {
        // All conditions must hold together: while the progress overlay is visible, the dialog may
        // not be the answer yet. startsWith lets an alert whose text runs on past the resource,
        // such as bedInformation's multi-line info, match on its first part.
        waitUntil("\"" + message + "\"", () -> !main().isProgressVisible() && dialog() != null
            && texts().stream().anyMatch(t -> t.startsWith(message)));
    }

    /** Waits for "could not connect" with its Retry / Cancel choice (not a one-button alert). */
    private void retryQuestion() {
        // Both the Retry label and the could-not-connect text must be present, which tells this
        // two-choice question apart from a plain one-button alert with similar wording.
        waitUntil("the retry question", () -> !main().isProgressVisible() && find(str(R.string.reintentar)) != null
            && find(str(R.string.imposible_conectar)) != null);
    }

    /** Waits for this alert and closes it with Accept. */
    private void accept(int message) {
        alert(message);
        // Accept is clicked by its label, so this works for any dialog that offers it.
        click(str(R.string.aceptar));
    }

    /** Logs in with no bed selected (My beds' "select a bed first" dismissed). */
    private void loginWithoutBed() throws Exception {
        // seedUser's id feeds seedBed, so the user owns one bed (BED) but none is active after
        // login; the positive answer closes My beds' prompt to select one.
        seedBed(seedUser());
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(BED) != null);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private List<String> recordTypes() {
        List<String> types = new ArrayList<>();
        // optString gives a value even for a record without tipo, so the list has exactly one
        // entry per stored test record, in the backend's order.
        for (JSONObject record : backend.testRecords()) types.add(record.optString("tipo"));
        return types;
    }

    /** Stop session: the chosen side, Next; the stop's answer. */
    private void stopSide(int side, int answer) {
        // The side's radio button plus Next sends the stop. The awaited answer is either the
        // stopped message or the nothing-running one, depending on the state the test set on the
        // bed.
        click(side);
        click(R.id.button_next);
        accept(answer);
    }

    @Test
    public void stopSessionLeftRightAndBoth() throws Exception {
        loginWithBed();
        // Both sides record first, so the left stop must leave the right side recording; this
        // proves the stop targets a single side.
        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);
        int recorded = bed.sessions().size();
        settings(R.id.stop_session);
        stopSide(R.id.izquierdo, R.string.stopped_session);
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.LEFT));
        assertEquals(BedSim.RECORDING, bed.sessionState(BedSim.RIGHT));
        stopSide(R.id.derecho, R.string.stopped_session);
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.RIGHT));
        // Both sides are set to recording again so the both choice has two sessions to stop.
        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);
        stopSide(R.id.ambos, R.string.stopped_session);
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.LEFT));
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.RIGHT));
        // The bed logs one entry per stop request; the both choice is logged once as BED.
        assertEquals(List.of("LEFT", "RIGHT", "BED"), bed.stops());
        // Worked count: the left stop keeps one session, the right stop one more, and the both
        // stop two, one per side, giving 1 + 1 + 2 = 4.
        assertEquals(recorded + 4, bed.sessions().size());   // each stopped session is kept by the bed
    }

    @Test
    public void updateFirmware() throws Exception {
        bed.firmwareVersion(64);                           // 1.1.64: older than the bundled 1.1.65.hex
        loginWithBed();
        alert(R.string.recomendacion);                     // Sleep quality's own offer: not now
        answer(DialogInterface.BUTTON_NEGATIVE);
        drawer(R.id.nav_settings);
        waitUntil("Settings", () -> view(R.id.logout).isShown());
        click(R.id.update);
        alert(R.string.recomendacion);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The wait covers the whole upload: the bed holds a received image and the app shows its
        // finish message.
        waitUntil("the upload", () -> bed.firmware() != null && find(str(R.string.finish_firmware_update)) != null);
        later(20_000);                                     // the bed restarts with it
        accept(R.string.act_ok);
        assertEquals(View.GONE, view(R.id.update).getVisibility());
        // The preference stores the version as its digits joined, so 1.1.65 becomes 1165;
        // MyBedsJobsTest sees 1.1.100 stored as 11100.
        assertEquals(1165, AppUtils.getIntPreference("Installed_Firmware_Version", 0, main()));
        byte[] image = bed.firmware();                     // the .hex's data: 00 02 04 00 at 0, FF FF 37 00 at 0x400
        // The second byte of the received image is checked against the bundled file's data, so a
        // shifted or truncated upload fails here.
        assertEquals(0x02, image[1]);
        // navigationLocked must be false once the finished update is accepted.
        assertFalse(main().navigationLocked);
    }

    @Test
    public void firmwareCheckFindsTheBedUpToDate() throws Exception {
        bed.firmwareVersion(64);
        loginWithBed();
        alert(R.string.recomendacion);                     // Sleep quality's offer of 1.1.65: not now
        answer(DialogInterface.BUTTON_NEGATIVE);
        bed.firmwareVersion(65);                           // the bed has it meanwhile
        settings(R.id.update);
        alert(R.string.recomendacion);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The bed already reports 65, so the check ends without an upload: the progress goes away
        // and the update row hides.
        waitUntil("the check", () -> !main().isProgressVisible() && view(R.id.update).getVisibility() == View.GONE);
        // Nothing was sent, so the simulator holds no image; the installed-version preference
        // still reads 1165.
        assertNull(bed.firmware());
        assertEquals(1165, AppUtils.getIntPreference("Installed_Firmware_Version", 0, main()));
    }

    @Test
    public void changePassword() throws Exception {
        loginWithoutBed();
        settings(R.id.change_password);
        // The screen shows the logged-in user after the label with a colon and three spaces; any
        // other spacing would not be found.
        assertNotNull(find(str(R.string.usuario) + ":   " + USER));
        // The second change uses the first change's new password as its current one. It therefore
        // passes only if the first change reached the backend and the same screen accepts a second
        // submission.
        for (String[] change : new String[][] {{PASSWORD, "secret2"}, {"secret2", "secret3"}}) {   // twice on one screen
            type(R.id.tv_pass_actual, change[0]);
            type(R.id.new_pass, change[1]);
            type(R.id.repeat_new_pass, change[1]);
            click(R.id.button_aceptar);
            accept(R.string.usuario_modi);
        }
        // The fields are cleared after a success; the new password field is the one checked.
        assertEquals("", ((TextView) view(R.id.new_pass)).getText().toString());
        // The backend holds only the last password, and the later login proves the app uses it.
        assertEquals("secret3", backend.users().get(0).getString("password"));
        settings(R.id.logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(LoginActivity.class);
        login(USER, "secret3");                            // the backend takes the new password
        waitUntil("My beds", () -> find(BED) != null);
    }

    @Test
    public void contactForm() throws Exception {
        loginWithoutBed();
        settings(R.id.contact_us);
        type(R.id.tv_nombre, "Ana");
        type(R.id.tv_telefono, "600111222");
        type(R.id.tv_mail, MAIL);
        type(R.id.tv_pregunta, "The left side is too soft");
        click(R.id.button_aceptar);
        accept(R.string.peticion_ok);
        waitUntil("Settings again", () -> view(R.id.logout).isShown() && find(str(R.string.ajustes)) != null);
        // contacts() holds what the backend received; this test sends a single form, so its entry
        // is the first.
        JSONObject sent = backend.contacts().get(0);
        assertEquals("Ana", sent.getString("nombre"));
        assertEquals("600111222", sent.getString("telefono"));
        assertEquals(MAIL, sent.getString("mail"));
        assertEquals("The left side is too soft", sent.getString("motivo"));
    }

    @Test
    public void versionNotificationsAndUnits() throws Exception {
        loginWithBed();
        // Imperial is stored before Version opens, so the test can see the Version screen set it
        // back to metric.
        AppUtils.saveBoolean("sistema_metrico", false, main());   // imperial, as stored before
        // The profile hint in pounds confirms that the stored false is read before the visit.
        assertTrue(newProfileHint(R.string.hint_peso_libras));
        settings(R.id.version_information);
        assertNotNull(find(str(R.string.version) + ": 1.0"));
        // The metric choice is hidden on this screen, yet visiting it sets the preference back to
        // true.
        assertEquals(View.GONE, view(R.id.lyt_metric).getVisibility());   // no choice: the screen keeps metric
        assertTrue(AppUtils.readBoolean("sistema_metrico", false, main()));
        NotificationManager system = (NotificationManager) main().getSystemService(Context.NOTIFICATION_SERVICE);
        Switch notifications = view(R.id.switch_notif);
        // Notifications start enabled in the system, and the switch mirrors that.
        assertTrue(system.areNotificationsEnabled() && notifications.isChecked());
        click(notifications);                              // off: the system's notification settings open
        // The last entry of outside is the intent just launched, which must open the app's
        // notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, outside.get(outside.size() - 1).getAction());
        awayAndBack(() -> { });                            // left unchanged there: the switch shows it on again
        assertTrue(notifications.isChecked());
        click(notifications);
        // This time notifications are turned off in the system while away, so on return the switch
        // shows off.
        awayAndBack(() -> shadowOf(system).setNotificationsEnabled(false));
        assertFalse(notifications.isChecked());
        // The measures screen now shows kilograms and centimetres, because the Version visit set
        // metric.
        assertTrue(newProfileHint(R.string.hint_peso_kg));   // units: the measures screen in metric
        assertTrue(texts().contains(str(R.string.hint_altura_cm)));
    }

    /** My profiles, new profile, left side, virtual: the person's measures screen; the hint shown. */
    private boolean newProfileHint(int hint) {
        // The result is waitUntil's own, which callers assert on to check the hint for the current
        // unit setting.
        drawer(R.id.nav_my_profiles);
        waitUntil("My profiles", () -> !main().isProgressVisible());
        click(R.id.button_new_perfil);
        click(R.id.izquierdo);
        click(R.id.button_next);
        click(R.id.simulacion_virt);
        return waitUntil("the measures", () -> texts().contains(str(hint)));
    }

    /** The app goes to the background (another app's screen), this happens there, and it comes back. */
    private void awayAndBack(Runnable meanwhile) {
        // Calls the lifecycle in the order used when another app covers this one: pause and stop,
        // then restart, start and resume. The meanwhile action runs between stop and restart,
        // while the activity is in the background.
        Activity activity = current();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        meanwhile.run();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // idle lets the work posted on resume finish before the caller checks the switch.
        idle();
    }

    @Test
    public void bedInformation() throws Exception {
        loginWithBed();
        // Calibrating the right side with 131 makes the info dialog show that figure after the
        // right-side label.
        bed.calibrate(BedSim.RIGHT, 131, 190);             // a 131 kg sleeper on the right side
        settings(R.id.version_information);
        click(R.id.image_info_bed);
        alert(R.string.hardware_revision);
        // All shown texts are joined into one string so that each failed check prints the whole
        // dialog.
        String shown = String.join("\n", texts());
        assertTrue(shown, shown.contains(str(R.string.informacion)));
        assertTrue(shown, shown.contains(str(R.string.com_processor_version) + ": 1.1.65"));
        assertTrue(shown, shown.contains(str(R.string.hardware_revision) + ": 3"));
        assertTrue(shown, shown.contains(str(R.string.ble_version) + ": 1.2"));
        assertTrue(shown, shown.contains(str(R.string.type_mattress) + " 1"));
        assertTrue(shown, shown.contains(str(R.string.right_side) + ": 131"));
        click(str(R.string.aceptar));
        // Accept must close the dialog completely.
        assertNull(dialog());
    }

    /** Seven taps on the version, Accept: the phase S reply's "Test passed" alert; the wait shortened to 2 s. */
    private SettingsFragment2 startQualityTest() {
        settings(R.id.version_information);
        // Six taps on the version must open nothing; only the seventh opens the test question.
        for (int i = 0; i < 6; i++) click(R.id.tv_version);
        assertNull(dialog());
        click(R.id.tv_version);
        alert(R.string.test);
        click(str(R.string.aceptar));
        alert(R.string.test_ok);
        SettingsFragment2 screen = (SettingsFragment2) main().getSupportFragmentManager().findFragmentByTag("AjustesFragment");
        // The live fragment is fetched by its tag to read the leak wait stored under the serial,
        // 600 s, that is ten minutes.
        assertEquals(Integer.valueOf(600), screen.pendingMacs.get(SERIAL));   // 600 s to wait for leaks
        // Putting 2 into the live map before Accept starts the wait keeps the test from waiting
        // ten minutes.
        screen.pendingMacs.put(SERIAL, 2);
        click(str(R.string.aceptar));
        // While the wait runs, the uploading text shows the leak-test message.
        assertEquals(str(R.string.test_perdidas), ((TextView) view(R.id.txt_uploading)).getText().toString());
        return screen;
    }

    @Test
    public void factoryQualityTest() throws Exception {
        loginWithBed();
        startQualityTest();
        accept(R.string.cont_test_perdidas);               // the wait is over: read the tubes again
        accept(R.string.test_fin_ok);                      // no leak: regulate to 10 mb
        accept(R.string.regulado);
        accept(R.string.regulacion_ok);
        // Four records and no progress mark the end of the sequence; the count is polled because
        // the last record arrives after the final alert.
        waitUntil("the version record", () -> recordTypes().size() == 4 && !main().isProgressVisible());
        assertEquals(List.of("SE", "E", "R", "AA"), recordTypes());   // S flags tubes under 140 mb (set to 127)
        List<JSONObject> records = backend.testRecords();
        for (JSONObject record : records) {
            assertEquals(SERIAL, record.getString("mac"));
            assertEquals("1.1.65", record.getString("version_pic"));
        }
        // The second record, type E, holds tube 12 at 127, the value the record-types comment
        // gives for tubes under 140 mb.
        assertEquals("127", records.get(1).getString("tubo12"));
        // The regulation record (R) has tube 1 at the regulated 10, and the last record (AA) has
        // it at 0.
        assertEquals("10", records.get(2).getString("tubo1"));
        assertEquals("0", records.get(3).getString("tubo1"));
        // Regulation left 10 on the right side's sixth channel.
        assertEquals(10, bed.sideProfile(BedSim.RIGHT)[5]);
        assertFalse(main().navigationLocked);
    }

    // ---- rules, branches and failures ------------------------------------------------------

    @Test
    public void qualityTestFindsALeakAndServerRefusal() throws Exception {
        loginWithBed();
        startQualityTest();
        bed.measure(3, 100);                               // tube 4 loses pressure meanwhile
        accept(R.string.cont_test_perdidas);
        alert(R.string.test_fin_ko);
        // Worked: tube 4 read 127 before the wait and 100 after, a loss of 27 mb, which the
        // failure alert lists as T 4 (127,100)27mb.
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.contains("T 4 (127,100)27mb")));
        // A leak turns the second record into X instead of E and stores the tube's new reading.
        assertEquals("X", recordTypes().get(1));
        assertEquals("100", backend.testRecords().get(1).getString("tubo4"));
        click(str(R.string.aceptar));
        alert(R.string.regulado);
        backend.failNext(500);                             // the regulation record is refused
        click(str(R.string.aceptar));
        accept(R.string.error_server_connection);
        // Only the two records sent before the refusal are stored; the refused regulation adds
        // none.
        assertEquals(List.of("SE", "X"), recordTypes());
    }

    @Test
    public void bedJobsNeedASelectedBed() throws Exception {
        // Each bed job is tried with no active bed, and each must answer with the select-a-bed
        // alert.
        loginWithoutBed();
        settings(R.id.stop_session);
        accept(R.string.seleccione_cama_antes);
        click(R.id.version_information);
        waitUntil("Version", () -> find(str(R.string.version) + ": 1.0") != null);
        click(R.id.image_info_bed);
        accept(R.string.seleccione_cama_antes);
        click(R.id.tv_version);
        accept(R.string.seleccione_cama_antes);
        // Nothing reached the bed or the backend.
        assertTrue(bed.stops().isEmpty());
        assertTrue(backend.testRecords().isEmpty());
    }

    @Test
    public void formsCheckTheirFieldsAndServerErrors() throws Exception {
        // The checks are met in order: a missing repeat field, then a mismatch, then a wrong
        // current password, then a server error. Each alert is closed before the next attempt, and
        // fields not retyped keep their values in between.
        loginWithoutBed();
        settings(R.id.change_password);
        type(R.id.tv_pass_actual, PASSWORD);
        type(R.id.new_pass, "secret2");
        click(R.id.button_aceptar);
        accept(R.string.datos_obligatorios);
        type(R.id.repeat_new_pass, "secret3");
        click(R.id.button_aceptar);
        accept(R.string.pass_iguales);
        type(R.id.tv_pass_actual, "wrong");
        type(R.id.repeat_new_pass, "secret2");
        click(R.id.button_aceptar);
        accept(R.string.pass_act_incorrecta);
        type(R.id.tv_pass_actual, PASSWORD);
        backend.failNext(500);
        click(R.id.button_aceptar);
        accept(R.string.error_server_connection);
        // After all the failures, the backend still has the original password.
        assertEquals(PASSWORD, backend.users().get(0).getString("password"));

        settings(R.id.contact_us);
        type(R.id.tv_nombre, "Ana");
        type(R.id.tv_mail, MAIL);
        type(R.id.tv_pregunta, "Noise");
        click(R.id.button_aceptar);
        accept(R.string.datos_obligatorios);
        type(R.id.tv_telefono, "600111222");
        // A 404 gets the client-error alert, unlike the server-connection alert for 500, and no
        // contact is stored.
        backend.failNext(404);
        click(R.id.button_aceptar);
        accept(R.string.client_error);
        assertTrue(backend.contacts().isEmpty());
    }

    @Test
    public void bedAnswersAndLostLinks() throws Exception {
        loginWithBed();
        // With both sides in standby, the left stop is answered with nothing running, yet the bed
        // still logs it as a stop.
        bed.sessionState(BedSim.LEFT, BedSim.STANDBY);
        bed.sessionState(BedSim.RIGHT, BedSim.STANDBY);
        settings(R.id.stop_session);
        stopSide(R.id.izquierdo, R.string.sin_ses_run);   // nothing to stop
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);
        bed.failNext(0xF1);                                // the bed refuses the clock at pairing: paired again
        stopSide(R.id.derecho, R.string.stopped_session);
        bed.sessionState(BedSim.RIGHT, BedSim.RECORDING);
        bed.dropLinks(true);                               // out of reach: five tries, then the user is asked
        // Next alone resends, since the right side is still the selected one.
        click(R.id.button_next);
        retryQuestion();
        bed.dropLinks(false);
        // With links back, Retry completes the stop.
        click(str(R.string.reintentar));
        accept(R.string.stopped_session);
        assertEquals(BedSim.STANDBY, bed.sessionState(BedSim.RIGHT));
        // LEFT is logged although nothing was running; RIGHT is logged twice, once for the plain
        // stop and once for the retried stop.
        assertEquals(List.of("LEFT", "RIGHT", "RIGHT"), bed.stops());

        settings(R.id.version_information);                // bed information: five tries, then asked
        bed.dropLinks(true);
        click(R.id.image_info_bed);
        retryQuestion();
        // A retry while links still drop asks the same question again.
        click(str(R.string.reintentar));                   // still out of reach
        retryQuestion();
        click(str(R.string.cancelar));
        bed.dropLinks(false);
        click(R.id.image_info_bed);                        // the screen takes touches again
        alert(R.string.hardware_revision);
    }

    @Test
    public void firmwareOfferedForOlderBedAndRefusedDuringSession() throws Exception {
        loginWithBed();                                    // the bed has 1.1.65: nothing offered
        drawer(R.id.nav_settings);
        waitUntil("Settings", () -> view(R.id.logout).isShown());
        assertEquals(View.GONE, view(R.id.update).getVisibility());
        bed.firmwareVersion(64);
        drawer(R.id.nav_check_status);                     // Bed status reads 1.1.64 (and offers it: not now)
        // The positive answer goes to Bed status's own first dialog; the firmware offer that
        // follows is declined.
        answer(DialogInterface.BUTTON_POSITIVE);
        alert(R.string.recomendacion);
        answer(DialogInterface.BUTTON_NEGATIVE);
        bed.sessionState(BedSim.LEFT, BedSim.RECORDING);   // the bed takes no firmware while it records
        settings(R.id.update);
        answer(DialogInterface.BUTTON_POSITIVE);
        retryQuestion();                                   // after five silent tries
        // No image reached the bed, and the failure leaves navigation unlocked.
        assertNull(bed.firmware());
        assertFalse(main().navigationLocked);
        bed.sessionState(BedSim.LEFT, BedSim.STANDBY);
        // Once the side is in standby, Retry proceeds to the upload.
        click(str(R.string.reintentar));
        waitUntil("the upload", () -> bed.firmware() != null && find(str(R.string.finish_firmware_update)) != null);
        later(20_000);
        accept(R.string.act_ok);
    }
}
