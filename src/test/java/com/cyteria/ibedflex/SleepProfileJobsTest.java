/*
 * Tests the Sleep quality and My profiles screens end to end. Each test seeds nights on the bed
 * object, or sessions and profiles on the backend. enter() then logs in, picks the bed and waits
 * for the sync before the test drives the summary, report, hypnogram, profile list, editor and
 * send-to-bed flows. Checks read both sides: the backend's JSON records and the bed's tubes,
 * calibration and mode. The helpers wait for visible fragments with no progress shown and accept
 * the expected alerts. Bed times count in seconds back from now; backend dates are local
 * date-times in yyyy-MM-dd HH:mm:ss.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ibedflex.bed2.ManualProfileFragment;
import com.cyteria.ibedflex.bedconnect.LegendFragment;
import com.cyteria.ibedflex.device.HipnogramaFragment;
import com.cyteria.ibedflex.device.ReportFragment;
import com.cyteria.ibedflex.device.SleepSummaryFragment;
import com.cyteria.ibedflex.entities.Session;
import com.cyteria.ibedflex.profile.EditProfileFragment;
import com.cyteria.ibedflex.profile.ManualInfoFragment;
import com.cyteria.ibedflex.profile.ProfileFragment;
import com.cyteria.ibedflex.profile.ProfileListFragment;
import com.cyteria.ibedflex.profile.SideSelectionFragment;
import com.derucci.ngmatt.derucci.R;

import bedsim.BedSim;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 16: the sleep-quality and my-profiles jobs, from the launcher, against both stand-ins. */
public class SleepProfileJobsTest extends AppTestBase {
    /**
     * Seconds, like now.
     */
    static final long HOUR = 3600;
    /**
     * Six tube values; the send tests compare a side with them to prove the profile changed it.
     */
    static final int[] UNTOUCHED = {20, 20, 20, 20, 20, 20};   // the bed's tubes before any profile
    /**
     * Set once per test, since JUnit creates a new instance for every test method.
     */
    final long now = System.currentTimeMillis() / 1000;
    /**
     * enter() sets user and bedId, and the seeds and checks that follow use them.
     */
    int user;
    String bedId;

    /**
     * Like Runnable but allowed to throw, so seeds can call the JSON and backend methods that
     * declare checked exceptions.
     */
    interface Seed {
        void run() throws Exception;
    }

    // ---- helpers -----------------------------------------------------------------------------

    static String s(int id, Object... args) {
        // Formats a string resource with arguments, as the screens format their counts and sides.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A night the bed recorded, hours ago, with one movement near the end of each of its hours. */
    void night(long hoursAgo, int hours) {
        // For example night(10, 8) starts 36,000 s ago. Hour h's movement runs from start + h·3600
        // − 600 to − 560, 40 s long, with type h % 4 cycling 1, 2, 3, 0.
        long start = now - hoursAgo * HOUR;
        BedSim.Session session = bed.addSession(start);
        for (int h = 1; h <= hours; h++) session.move(start + h * HOUR - 600, start + h * HOUR - 560, h % 4);
    }

    /** USER with BED (and what seed adds) logs in, chooses the bed, and Sleep quality syncs with it. */
    MainActivity2 enter(Seed seed) throws Exception {
        // The seed runs once user and bed exist, so it can use them, and before login, so the app
        // sees its data.
        user = seedUser();
        bedId = seedBed(user);
        seed.run();
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(BED) != null);
        accept();   // "select a bed first"
        click(BED);
        // The container's fragment before the bed is chosen; the wait ends when a new one replaces
        // it and no progress shows.
        Object first = top();
        waitUntil("the sync with the bed", () -> top() != first && !main().isProgressVisible());
        return main();
    }

    /** Two profiles: Firm (automatic) and Soft (ergonomic function). */
    void twoProfiles() throws Exception {
        // Firm gets "0" and Soft "1" for the ergonomic function, which the edit tests change; the
        // last argument is the pressures string.
        backend.addProfile(user, "Firm", "0", "34554332");
        backend.addProfile(user, "Soft", "1", "11223311");
    }

    Fragment top() {
        // Whatever fragment the main container holds, of any type.
        return main().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown fragment of this type, once there and the progress is gone. */
    <F extends Fragment> F shown(Class<F> type) {
        // Both conditions must hold, so a screen still loading is never read.
        waitUntil(type.getSimpleName(), () -> !main().isProgressVisible() && visible(type) != null);
        return visible(type);
    }

    private <F extends Fragment> F visible(Class<F> type) {
        for (Fragment f : main().getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) return type.cast(f);
        return null;
    }

    /** The summary shows a session (movements loaded, progress gone). */
    void report() {
        // The selected session must also have its movements, since the test reads them after the
        // session itself arrives.
        waitUntil("the night's report", () -> !main().isProgressVisible() && visible(SleepSummaryFragment.class) != null
            && main().selectedSession != null && main().selectedSession.getMovements() != null);
    }

    JSONObject session(String id) {
        // Null when missing, which the deletion waits test for.
        for (JSONObject s : backend.sessions()) if (s.optString("idSesiones").equals(id)) return s;
        return null;
    }

    JSONObject profile(String name) {
        for (JSONObject p : backend.profiles()) if (p.optString("nombre").equals(name)) return p;
        return null;
    }

    /** Waits for an alert with this message, then accepts it. */
    void alert(int message) {
        // Needs a dialog as well as the text, so the same text elsewhere on screen does not count.
        waitUntil("the alert " + s(message), () -> dialog() != null && find(s(message)) != null);
        accept();
    }

    void accept() {
        // Accepts by the button's label.
        click(s(R.string.aceptar));
    }

    void profiles() {
        drawer(R.id.nav_my_profiles);
        shown(ProfileListFragment.class);
    }

    /** My profiles, this profile, send, this side (R.id.izquierdo / derecho / ambos), next. */
    void send(String name, int side) {
        profiles();
        click(name);
        click(R.id.button_enviar);
        shown(SideSelectionFragment.class);
        // side 0 skips the choice, which the mistakes test uses to send with no side chosen.
        if (side != 0) click(side);
        click(R.id.button_next);
    }

    void touch(View bar, int action) {
        long t = SystemClock.uptimeMillis();
        // Same down and event time at (1, 1); idle() then runs what the touch posted.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        idle();
    }

    static int[] unsigned(byte[] b) {
        int[] u = new int[b.length];
        // Masks each byte to 0–255, so a height of 175, held as the signed byte −81, reads back as
        // 175.
        for (int i = 0; i < b.length; i++) u[i] = b[i] & 0xFF;
        return u;
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void sleepSummary() throws Exception {
        // Nights of 7 and 8 hours plus a short session: all three reach the backend, but the list
        // keeps two.
        night(40, 7);
        night(10, 8);
        bed.addSession(now - 3 * HOUR).move(now - 3 * HOUR + 600, now - 3 * HOUR + 660, 1);   // eleven minutes: not a night
        enter(() -> { });
        report();
        // Once its sessions are uploaded, the bed is erased.
        assertTrue(bed.erased());
        // The short session was uploaded too.
        assertEquals(3, backend.sessions().size());
        assertEquals(2, main().sessionList.size());
        JSONObject last = session(main().selectedSession.getSessionId());
        // The date shown is fechaFin's yyyy-MM-dd part with slashes.
        assertEquals(last.getString("fechaFin").substring(0, 10).replace('-', '/'), text(R.id.txtFecha));
        // Parsing and printing drops leading zeros the server string may hold, so "085" would read
        // "85".
        String score = String.valueOf(Integer.parseInt(last.getString("sqr")));
        assertEquals(score, text(R.id.txtdonutsquare));
        assertEquals(score, text(R.id.txtPointsValue));
        assertEquals(s(R.string.muy_bien), text(R.id.txtQualityValue));
        // The newest night, night(10, 8), has one movement per hour: 8.
        assertEquals("8", text(R.id.txtMovementsValue));
        // the hypnogram: one bar per stretch, the stages' shares, a bar's times while touched
        ViewGroup bars = view(R.id.lyt_hipnograma);
        // More than two bars, so child 1 is not the last.
        assertTrue(bars.getChildCount() > 2);
        // A one-decimal share, with a point or a comma as the locale gives.
        assertTrue(text(R.id.txtDeep).matches("\\d+[.,]\\d%"));
        touch(bars.getChildAt(1), MotionEvent.ACTION_DOWN);
        assertTrue(text(R.id.txt_duration).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertTrue(text(R.id.txt_detail_partial).endsWith(s(R.string.lbl_minute)));
        touch(bars.getChildAt(1), MotionEvent.ACTION_UP);
        // Releasing restores the default caption.
        assertEquals(s(R.string.txt_sleep_record), text(R.id.txt_detail_partial));
        click(R.id.hypno_info);
        shown(HipnogramaFragment.class);
        back();
        shown(SleepSummaryFragment.class);
    }

    @Test
    public void sessionReport() throws Exception {
        // Three nights ending 53, 30 and 7 hours ago.
        night(60, 7);
        night(36, 6);
        night(12, 5);
        enter(() -> { });
        report();
        click(R.id.img_button_more);
        shown(ReportFragment.class);
        // The report starts on the left side.
        assertEquals(s(R.string.txt_total_sleep, s(R.string.izquierdo)), text(R.id.txt_side));
        assertEquals(s(R.string.txt_total_sleep_records, 3), text(R.id.tx_total_sleep_record));
        assertEquals(s(R.string.txt_movements, 6), text(R.id.tx_media_movs));   // (5 + 6 + 7) / 3
        int average = 0;
        // The expected score is the integer mean of the three server scores.
        for (JSONObject session : backend.sessions()) average += Integer.parseInt(session.getString("sqr"));
        assertEquals(String.valueOf(average / 3), text(R.id.txt_puntuacion));
        // the nights last 7, 6 and 5 hours less 560 s: 5 h 50 min on average
        assertEquals(s(R.string.txt_time_asleep, 5, 50), text(R.id.tx_duracion_media));
        // Rows list the nights newest first, so row 1 is the 6-hour night.
        click(row(R.id.list_sesiones, 1).findViewById(R.id.lyt_select_row1));
        report();
        assertEquals(main().sessionList.get(1), main().selectedSession);
        // That night has six movements.
        assertEquals("6", text(R.id.txtMovementsValue));
    }

    @Test
    public void deleteSession() throws Exception {
        night(36, 6);
        night(12, 5);
        enter(() -> { });
        report();
        click(R.id.img_button_more);
        shown(ReportFragment.class);
        // Index 0 is the newest night, the 5-hour one.
        String gone = main().sessionList.get(0).getSessionId();
        click(row(R.id.list_sesiones, 0).findViewById(R.id.bttn_delete));
        waitUntil("the question", () -> find(s(R.string.seguro_borrar_sesion)) != null);
        accept();
        waitUntil("the session deleted", () -> session(gone) == null && !main().isProgressVisible());
        assertEquals(1, backend.sessions().size());
        assertEquals(s(R.string.txt_total_sleep_records, 1), text(R.id.tx_total_sleep_record));
        // Only the 6-hour night remains, so the mean is 6.
        assertEquals(s(R.string.txt_movements, 6), text(R.id.tx_media_movs));
        back();
        report();
        assertEquals(1, main().sessionList.size());
        // The summary now shows the remaining night.
        assertNotEquals(gone, main().selectedSession.getSessionId());
    }

    @Test
    public void shareReport() throws Exception {
        night(12, 5);
        enter(() -> { });
        report();
        click(R.id.toolbar_share);
        // Exactly one intent left the app.
        assertEquals(1, outside.size());
        Intent chooser = outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The PNG is shared through a media-store content URI.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void habitFilters() throws Exception {
        night(12, 5);
        enter(() -> { });
        report();
        String id = main().selectedSession.getSessionId();
        click(R.id.img_coffee);
        // Each flag is stored on the session as "1" or "0"; the wait also needs the progress gone
        // before the next tap.
        waitUntil("coffee stored", () -> session(id).optString("cafe").equals("1") && !main().isProgressVisible());
        click(R.id.img_motion);
        waitUntil("sport stored", () -> session(id).optString("deporte").equals("1") && !main().isProgressVisible());
        click(R.id.img_coffee);
        waitUntil("coffee cleared", () -> session(id).optString("cafe").equals("0") && !main().isProgressVisible());
        // Clearing coffee leaves sport set, and alcohol was never touched.
        assertTrue(view(R.id.img_motion).isSelected());
        assertFalse(view(R.id.img_coffee).isSelected());
        assertEquals("0", session(id).optString("alcohol"));
        // the flags come back with the session
        drawer(R.id.nav_quality_reports);
        report();
        assertTrue(view(R.id.img_motion).isSelected());
    }

    @Test
    public void moveBetweenSessionsAndSides() throws Exception {
        night(48, 6);   // ends over a day before the next night: another date at any hour
        night(12, 5);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The right side's only session ends 20 hours ago and lasts 7 hours, with no movements.
        LocalDateTime end = LocalDateTime.now().minusHours(20);
        enter(() -> backend.addSession(new JSONObject().put("idUsuario", user).put("idImatt", bedId).put("lecho", "2")
            .put("fechaInicio", end.minusHours(7).format(f)).put("fechaFin", end.format(f)).put("movimientos", new JSONArray())));
        report();
        // The left side's list, newest first.
        List<Session> left = main().sessionList;
        assertEquals(2, left.size());
        String newest = text(R.id.txtFecha);
        assertTrue(view(R.id.rb_left_bed).isSelected());
        click(R.id.bttnArrowLeft);   // older
        report();
        // Index 1 is the older night.
        assertEquals(left.get(1), main().selectedSession);
        assertNotEquals(newest, text(R.id.txtFecha));
        click(R.id.bttnArrowRight);  // newer
        report();
        assertEquals(left.get(0), main().selectedSession);
        assertEquals(newest, text(R.id.txtFecha));
        click(R.id.rb_right_bed);
        report();
        // The right side's session has bed "2".
        assertEquals("2", main().selectedSession.getBed());
        assertEquals(end.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(R.id.txtFecha));
        assertTrue(view(R.id.rb_right_bed).isSelected());
        // It has no movements.
        assertEquals("0", text(R.id.txtMovementsValue));
        // the right side's report, and back to its night: still the right side
        click(R.id.img_button_more);
        shown(ReportFragment.class);
        assertEquals(s(R.string.txt_total_sleep, s(R.string.derecho)), text(R.id.txt_side));
        // On the right side's report the row is selected through lyt_select_row2 rather than row1.
        click(row(R.id.list_sesiones, 0).findViewById(R.id.lyt_select_row2));
        report();
        assertEquals("2", main().selectedSession.getBed());
        assertTrue(view(R.id.rb_right_bed).isSelected());
        // The left side stays selectable from the right side.
        assertTrue(view(R.id.rb_left_bed).isEnabled());
        click(R.id.rb_left_bed);
        report();
        // Back on the left, the newest left night is selected again.
        assertEquals(left.get(0), main().selectedSession);
    }

    @Test
    public void firmwareUpdateFromSummary() throws Exception {
        bed.firmwareVersion(60);   // 1.1.60: the bundled 1.1.65 is newer
        night(12, 5);
        enter(() -> { });
        // The older firmware makes the app recommend the update once the summary loads.
        waitUntil("the recommendation", () -> find(s(R.string.recomendacion)) != null);
        accept();
        // The firmware is on the bed and the progress stays up while the bed restarts.
        waitUntil("the firmware on the bed", () -> bed.firmware() != null && main().isProgressVisible());
        later(20_000);   // the bed restarts
        alert(R.string.act_ok);
        assertFalse(main().isProgressVisible());
        // After the update, navigation is no longer locked.
        assertFalse(main().navigationLocked);
    }

    @Test
    public void myProfiles() throws Exception {
        enter(() -> {
            twoProfiles();
            // Makes Soft active on side "1" before login, so the list shows its side.
            backend.call("changeperfilactivo", new JSONObject().put("idPerfiles", profile("Soft").getString("idPerfiles"))
                .put("cama", bedId).put("lecho", "1"));
        });
        profiles();
        assertEquals("Firm", ((TextView) row(R.id.list_perfiles, 0).findViewById(R.id.perfil_name)).getText().toString());
        // A profile on no side shows a single space.
        assertEquals(" ", ((TextView) row(R.id.list_perfiles, 0).findViewById(R.id.tv_lado_cama)).getText().toString());
        assertEquals("Soft", ((TextView) row(R.id.list_perfiles, 1).findViewById(R.id.perfil_name)).getText().toString());
        // Soft, active on side "1", shows the left icon.
        assertEquals(s(R.string.icono_izq), ((TextView) row(R.id.list_perfiles, 1).findViewById(R.id.tv_lado_cama)).getText().toString());
    }

    @Test
    public void deleteProfile() throws Exception {
        enter(this::twoProfiles);
        profiles();
        // Row 0 is Firm.
        click(row(R.id.list_perfiles, 0).findViewById(R.id.perfil_del));
        waitUntil("the question", () -> find(s(R.string.esta_seguro_borrar_perfil)) != null);
        accept();
        waitUntil("the profile deleted", () -> profile("Firm") == null && !main().isProgressVisible());
        waitUntil("one row", () -> find("Firm") == null && find("Soft") != null);
        // Only Soft remains on the server.
        assertEquals(1, backend.profiles().size());
    }

    @Test
    public void profileDetailAndModification() throws Exception {
        enter(this::twoProfiles);
        profiles();
        click("Firm");
        shown(ProfileFragment.class);
        assertEquals("Firm", text(R.id.nombre_perfil));
        assertEquals(s(R.string.automatico), text(R.id.tipo_perfil));
        click(R.id.image_info_leyenda);
        shown(LegendFragment.class);
        back();
        shown(ProfileFragment.class);
        click(R.id.button_modificar);
        shown(EditProfileFragment.class);
        type(R.id.edit_nombre_perfil, "Firmer");
        // The switch turns the ergonomic-function value from "0" to "1".
        click(R.id.switch_fe);
        click(R.id.button_guardar);
        alert(R.string.perfil_actualizado);
        shown(ProfileListFragment.class);
        assertEquals("1", profile("Firmer").getString("funcion_ergonomica"));
        waitUntil("the new name", () -> find("Firmer") != null);
        // manual mode: on to the manual screen, the head tubes (1-2) one step firmer
        click("Soft");
        click(R.id.button_modificar);
        shown(EditProfileFragment.class);
        click(R.id.switch_manual);
        click(R.id.button_guardar);
        // Manual mode goes through an info screen before the manual editor.
        shown(ManualInfoFragment.class);
        click(R.id.button_guardar);
        shown(ManualProfileFragment.class);
        click(R.id.linear_arriba);
        click(R.id.button_next);
        alert(R.string.perfil_guardado);
        shown(ProfileListFragment.class);
        // Manual mode stores "2".
        assertEquals("2", profile("Soft").getString("funcion_ergonomica"));
        // The prefix shows the first two digits of Soft's 11223311 raised by one.
        assertTrue(profile("Soft").getString("presiones").startsWith("22223311"));
    }

    @Test
    public void sendProfileToBed() throws Exception {
        enter(this::twoProfiles);
        // Sends Firm to the right side.
        send("Firm", R.id.derecho);
        alert(R.string.perfil_en_cama_ok);
        waitUntil("the assignment", () -> !backend.assignments().isEmpty());
        shown(ProfileListFragment.class);
        JSONObject assigned = backend.assignments().get(0);
        assertEquals(profile("Firm").getString("idPerfiles"), assigned.getString("idPerfiles"));
        // The right side is stored as lecho "2".
        assertEquals("2", assigned.getString("lecho"));
        // The server's bed record names Firm as its right profile.
        assertEquals(profile("Firm").getString("idPerfiles"), backend.beds().get(0).getString("idPerfilDer"));
        // The bed's right tubes changed from their initial values.
        assertFalse(Arrays.equals(UNTOUCHED, bed.sideProfile(BedSim.RIGHT)));
        assertEquals(0xAF, bed.mode());   // two persons
        waitUntil("the side shown", () -> find(s(R.string.icono_der)) != null);
    }

    @Test
    public void leftRightCalibration() throws Exception {
        enter(this::twoProfiles);   // both made for 75 kg, 175 cm
        // Sends Soft to both sides.
        send("Soft", R.id.ambos);
        alert(R.string.perfil_en_cama_ok);
        waitUntil("the assignment", () -> !backend.assignments().isEmpty());
        // Both sides get the weight and height, compared as unsigned bytes.
        assertArrayEquals(new int[] {75, 175}, unsigned(bed.calibration(BedSim.LEFT)));
        assertArrayEquals(new int[] {75, 175}, unsigned(bed.calibration(BedSim.RIGHT)));
        // Both sides hold the same tubes.
        assertArrayEquals(bed.sideProfile(BedSim.LEFT), bed.sideProfile(BedSim.RIGHT));
        assertFalse(Arrays.equals(UNTOUCHED, bed.sideProfile(BedSim.LEFT)));
        // Both sides are stored as lecho "3".
        assertEquals("3", backend.assignments().get(0).getString("lecho"));
        shown(ProfileListFragment.class);
        waitUntil("both sides shown", () -> find(s(R.string.icono_ambos)) != null);
    }

    // ---- rules and failures ------------------------------------------------------------------

    @Test
    public void noSessionsThenUploadByHand() throws Exception {
        enter(() -> { });
        // With no sessions, the date field shows the no-sessions message.
        waitUntil("the empty report", () -> s(R.string.no_sessions_date).equals(text(R.id.txtFecha)));
        assertTrue(main().sessionList.isEmpty());
        click(R.id.toolbar_share);   // nothing to share
        alert(R.string.message_no_share_session);
        assertTrue(outside.isEmpty());
        click(R.id.img_coffee);      // no session: nothing to mark
        assertTrue(backend.sessions().isEmpty());
        // The night reaches the bed only after the sync, so only the manual upload can find it.
        night(9, 8);
        click(R.id.upload_sessions);
        waitUntil("the question", () -> find(s(R.string.message_update_sleep_records)) != null);
        accept();
        waitUntil("the night uploaded", () -> backend.sessions().size() == 1);
        report();
        // The uploaded night has 8 movements.
        assertEquals("8", text(R.id.txtMovementsValue));
    }

    @Test
    public void sessionChangesRefusedOrUnreachable() throws Exception {
        night(36, 6);
        night(12, 5);
        enter(() -> { });
        report();
        Session shown = main().selectedSession;
        // deleted meanwhile elsewhere: the flag is refused and rolled back
        backend.call("borrarsesion", new JSONObject().put("id_sesion", shown.getSessionId()));
        click(R.id.img_coffee);
        alert(R.string.error_data_process);
        assertFalse(view(R.id.img_coffee).isSelected());
        // The session object keeps "0" after the rollback, not just the icon.
        assertEquals("0", shown.getCoffee());
        // and its delete is refused: the list keeps it
        click(R.id.img_button_more);
        shown(ReportFragment.class);
        click(row(R.id.list_sesiones, 0).findViewById(R.id.bttn_delete));
        waitUntil("the question", () -> find(s(R.string.seguro_borrar_sesion)) != null);
        accept();
        alert(R.string.error_data_process);
        // Both nights are still listed.
        assertEquals(s(R.string.txt_total_sleep_records, 2), text(R.id.tx_total_sleep_record));
        // the server unreachable: nothing deleted
        backend.stop();
        // Row 1 is the older night; the newer one was already removed on the server.
        click(row(R.id.list_sesiones, 1).findViewById(R.id.bttn_delete));
        waitUntil("the question", () -> find(s(R.string.seguro_borrar_sesion)) != null);
        accept();
        alert(R.string.error_server_connection);
        assertEquals(s(R.string.txt_total_sleep_records, 2), text(R.id.tx_total_sleep_record));
        // The older night remains; only the one removed by the direct call is gone.
        assertEquals(1, backend.sessions().size());
    }

    @Test
    public void firmwareUploadRetriedAfterBedFailure() throws Exception {
        bed.firmwareVersion(60);
        night(12, 5);
        enter(() -> { });
        waitUntil("the recommendation", () -> find(s(R.string.recomendacion)) != null);
        bed.failNext(0xF1);   // the bed refuses the first chunk: the app starts over
        accept();
        // The upload still completes after the refused chunk.
        waitUntil("the firmware on the bed", () -> bed.firmware() != null && main().isProgressVisible());
        later(20_000);
        alert(R.string.act_ok);
    }

    @Test
    public void profileEditMistakesAndRefusals() throws Exception {
        enter(this::twoProfiles);
        profiles();
        click("Firm");
        click(R.id.button_modificar);
        shown(EditProfileFragment.class);
        // The steps build on each other: each starts from the form the previous one left.
        click(R.id.button_guardar);          // nothing changed
        alert(R.string.perfil_no_modificado);
        // An empty name.
        type(R.id.edit_nombre_perfil, "");   // no name
        click(R.id.button_guardar);
        alert(R.string.datos_obligatorios);
        type(R.id.edit_nombre_perfil, "Soft");   // the backend refuses a name in use
        click(R.id.button_guardar);
        alert(R.string.imposibleConectar);
        // The refused save leaves Firm unchanged on the server.
        assertEquals("0", profile("Firm").getString("funcion_ergonomica"));
        // a profile deleted meanwhile elsewhere: its delete is refused
        profiles();
        // Soft is removed on the server while its row is still listed.
        backend.call("borrarperfil", new JSONObject().put("idPerfiles", profile("Soft").getString("idPerfiles")));
        click(row(R.id.list_perfiles, 1).findViewById(R.id.perfil_del));
        waitUntil("the question", () -> find(s(R.string.esta_seguro_borrar_perfil)) != null);
        accept();
        alert(R.string.error_data_process);
        // Firm remains.
        assertEquals(1, backend.profiles().size());
    }

    @Test
    public void sendProfileMistakesAndBedFailures() throws Exception {
        enter(this::twoProfiles);
        send("Firm", 0);                     // no side chosen: nothing happens
        assertNull(dialog());
        // No progress starts without a side.
        assertFalse(main().isProgressVisible());
        // the bed drops every link: five tries, then the user may try again
        bed.dropLinks(true);
        // The side screen is still open, so a side and next can be tapped.
        click(R.id.izquierdo);
        click(R.id.button_next);
        waitUntil("the retry question", () -> find(s(R.string.reintentar)) != null);
        // No assignment is stored while the bed drops links.
        assertTrue(backend.assignments().isEmpty());
        bed.dropLinks(false);
        click(s(R.string.reintentar));
        alert(R.string.perfil_en_cama_ok);
        waitUntil("the assignment", () -> !backend.assignments().isEmpty());
        // The retry stores the left side, lecho "1".
        assertEquals("1", backend.assignments().get(0).getString("lecho"));
        assertFalse(Arrays.equals(UNTOUCHED, bed.sideProfile(BedSim.LEFT)));
        shown(ProfileListFragment.class);
        // the bed out of range: no link within 5 s, also when the user leaves the app meanwhile
        bed.uninstall();
        send("Soft", R.id.derecho);
        // Leaves the app while the link attempt runs.
        leaveAndReturn();
        later(5_000);
        alert(R.string.imposibleConectar);
        // The failed send stored no assignment.
        assertEquals(1, backend.assignments().size());
    }

    /** The left side's only session: entry (or none), start, end and its movements (each a start and an end). */
    void onlySession(LocalDateTime entry, LocalDateTime start, LocalDateTime end, JSONArray movements) throws Exception {
        // The backend's date format.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // org.json's put with a null value removes the key, so a null entry leaves fechaEntrada
        // out.
        enter(() -> backend.addSession(new JSONObject().put("idUsuario", user).put("idImatt", bedId).put("lecho", "1")
            .put("fechaEntrada", entry == null ? null : entry.format(f)).put("fechaInicio", start.format(f))
            .put("fechaFin", end.format(f)).put("movimientos", movements)));
        report();
    }

    @Test
    public void lastBarOfASessionOverTwoNights() throws Exception {
        LocalDateTime end = LocalDateTime.now().minusHours(1);
        // A 46-hour session ending an hour ago, with no movements.
        onlySession(null, end.minusHours(46), end, new JSONArray());
        ViewGroup bars = view(R.id.lyt_hipnograma);
        // Touches the last bar.
        touch(bars.getChildAt(bars.getChildCount() - 1), MotionEvent.ACTION_DOWN);
        // the closing stretch, awake: 12/540 of the 2760 minutes
        assertEquals(s(R.string.txt_wake) + " - 61 " + s(R.string.lbl_minute), text(R.id.txt_detail_partial));
    }

    @Test
    public void movementWhileAwakeBeforeTheStart() throws Exception {
        LocalDateTime entry = LocalDateTime.now().minusHours(10);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JSONArray moved = new JSONArray();   // in bed at 0, a movement at minute 25, the session starts at 30
        // Two LIGHT movement records at 1500 s and 1520 s after entry.
        for (int sec : new int[] {1500, 1520}) moved.put(new JSONObject().put("fecha", entry.plusSeconds(sec).format(f)).put("tipoMovimiento", "LIGHT"));
        // The session starts 30 minutes after entry and ends 8 hours after it.
        onlySession(entry, entry.plusMinutes(30), entry.plusHours(8), moved);
        ViewGroup bars = view(R.id.lyt_hipnograma);
        // Touches the first bar.
        touch(bars.getChildAt(0), MotionEvent.ACTION_DOWN);
        // still awake until the sleep template starts, and the night then goes on as the template
        assertEquals(s(R.string.txt_wake) + " - 30 " + s(R.string.lbl_minute), text(R.id.txt_detail_partial));
        // An 8-hour template night yields more than twenty bars.
        assertTrue(bars.getChildCount() > 20);
    }
}
