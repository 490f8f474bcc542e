/*
 * Drives the app's shell from the launcher under Robolectric. It covers splash routing, login,
 * sign-up by mail or phone, password reset, the drawer, logout, the reminder alarm and the help
 * screens. Each test seeds users and beds on the backend, then drives screens through the
 * AppTestBase helpers. It checks the result both on screen and in the backend's JSON records. The
 * private helpers at the end wrap the recurring steps: filling the sign-up form, entering a code
 * in the dialog, dismissing an expected alert and checking the one scheduled alarm. count()
 * tallies the activities in the base's history for the whole test.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cyteria.ibedflex.bed.BedsFragment;
import com.cyteria.ibedflex.bedconnect.CheckStatusFragment;
import com.cyteria.ibedflex.connect.SettingsFragment;
import com.cyteria.ibedflex.device.SleepSummaryFragment;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.help.FaqsFragment;
import com.cyteria.ibedflex.help.HelpOptionsFragment;
import com.cyteria.ibedflex.help.ManualFragment;
import com.cyteria.ibedflex.profile.ProfileListFragment;
import com.cyteria.ibedflex.services.BroadcastReceiverAlarm;
import com.cyteria.ibedflex.usuarios.PoliticaPrivacidadActivity;
import com.cyteria.ibedflex.usuarios.RegistroUsuarioActivity;
import com.cyteria.ibedflex.usuarios.RestablecerPassActivity;
import com.cyteria.ibedflex.util.AppUtils;
import com.derucci.ngmatt.derucci.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the shell's jobs (splash, login, accounts, drawer, logout, reminder, help) from the launcher. */
public class ShellJobsTest extends AppTestBase {
    /**
     * Eleven digits. The phone tests reuse it for sign-up, reset and the duplicate-phone refusal,
     * and sign-up rejects a ten-digit variant of it.
     */
    private static final String PHONE = "13800138000";
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, the unit AlarmManager intervals use;
     * alarm() checks periods of 3 × DAY and DAY against it.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void splashRoutesByStoredUserAndBed() throws Exception {
        // Four launches run in order, each on what the previous one stored: no user, then a user
        // without a bed, then user and bed, then the bed removed on the server.
        int user = seedUser();
        backend.addBed(user, "Guest bed", "AA:BB:CC:DD:EE:02", "1", "90");
        String bedId = seedBed(user);
        // The bed counts in seconds, so the night starts 8 × 3600 = 28,800 s before now; the
        // movements at +600 s and +7000 s give the bed a session to sync later.
        long night = System.currentTimeMillis() / 1000 - 8 * 3600;   // a night the bed recorded
        bed.addSession(night).move(night + 600, night + 660, 3).move(night + 7000, night + 7030, 4);
        assertTrue("no user: login", launch() instanceof LoginActivity);
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(BED) != null);
        // Dismisses the dialog shown while no bed is chosen, before exit() leaves the app.
        answer(DialogInterface.BUTTON_POSITIVE);
        exit();

        launch();                                         // user stored, no bed: My beds after the splash
        assertTrue(current() instanceof SplashActivity);
        waitFor(MainActivity2.class);
        assertEquals(getString(R.string.mis_camas), title());
        // No bed has been chosen yet, so the activity holds no address.
        assertNull(main().macAddress);
        waitUntil("the bed list", () -> find(BED) != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        click(BED);                                       // choose the bed: Sleep quality syncs with it, opens anew
        // Keeps the summary shown before the sync, so the wait can tell its replacement from it.
        Object first = shown(SleepSummaryFragment.class);
        waitUntil("the sync", () -> shown(SleepSummaryFragment.class) != first && !main().isProgressVisible());
        exit();

        launch();                                         // user and bed stored: the server knows it, Sleep quality
        MainActivity2 main = waitFor(MainActivity2.class);
        // The address is compared without colons; its last byte 01 sets it apart from the guest
        // bed's 02.
        assertEquals("AABBCCDDEE01", main.macAddress);
        assertEquals(BED, main.selectedImatt.getName());
        assertEquals(bedId, main.selectedImatt.getId());
        assertEquals("4", main.selectedImatt.getMode());
        assertEquals(getString(R.string.calidad_sueno), title());
        waitUntil("the night", () -> shown(SleepSummaryFragment.class) != null && !main().isProgressVisible()
            && !main().sessionList.isEmpty());
        // The night seeded at the start is found, so the empty-date message is absent.
        assertNull(find(getString(R.string.no_sessions_date)));
        exit();

        // Removes the chosen bed on the server directly, without the app, so the next launch's
        // check finds it gone.
        backend.call("borrarimatt", new JSONObject().put("idImatts", bedId).put("usuario", user));
        launch();                                         // the bed is gone from the server: forgotten, My beds
        main = waitFor(MainActivity2.class);
        assertNull(main.macAddress);
        assertEquals(getString(R.string.mis_camas), title());
        waitUntil("the bed list", () -> find("Guest bed") != null);
        // The stored bed preference is cleared along with the address.
        assertNull(AppUtils.getStringPref("activ_bed", null, main));
        // Only the first launch went to login; the later three passed the splash with the stored
        // user.
        assertEquals(1, count(LoginActivity.class));
    }

    @Test
    public void logIn() throws Exception {
        int id = seedUser();
        MainActivity2 main = login(MAIL, PASSWORD);       // by mail; the base logs in by user name
        assertEquals(getString(R.string.mis_camas), title());
        assertNotNull(shown(BedsFragment.class));
        // User.load reads the account saved on the device; its user name is what was typed, the
        // mail, not the seeded name.
        User stored = User.load(main);
        assertEquals(id, stored.getId());
        assertEquals(MAIL, stored.getUsername());
        // Login opened the main screen exactly once.
        assertEquals(1, count(MainActivity2.class));
    }

    @Test
    public void registerByMail() throws Exception {
        openRegistration(R.string.mail);
        // accept is true, so the policy switch ends checked.
        fill("bob", "pw2", "pw2", "bob@example.com", true);
        click(R.id.button_enviar);
        waitUntil("created", () -> find(getString(R.string.usuarioCreado)) != null);
        click(getString(R.string.aceptar));
        waitFor(LoginActivity.class);
        // The backend's record shows what the app sent: the mail, the password as typed and the
        // sign-up method.
        JSONObject bob = user("bob");
        assertEquals("bob@example.com", bob.getString("mail"));
        assertEquals("pw2", bob.getString("password"));
        assertEquals("mail", bob.getString("metodo"));
        // Mail sign-ups are active at once, unlike phone sign-ups, which wait for the code.
        assertTrue(bob.getBoolean("activo"));
        login("bob", "pw2");
    }

    @Test
    public void registerByPhoneWithTheCode() throws Exception {
        openRegistration(R.string.telefono);
        fill("carl", "pw3", "pw3", PHONE, true);
        click(R.id.button_enviar);
        waitUntil("the code dialog", () -> find(getString(R.string.usuarioCreadoPhone)) != null);
        // Before the code arrives the phone account exists but is inactive.
        assertFalse(user("carl").getBoolean("activo"));
        // Enters the code the backend sent to the phone.
        code(backend.lastCode(PHONE));
        waitUntil("activated", () -> find(getString(R.string.usuarioActivado)) != null);
        click(getString(R.string.aceptar));
        waitFor(LoginActivity.class);
        assertTrue(user("carl").getBoolean("activo"));
        // The phone number is stored in the record's mail field.
        assertEquals(PHONE, user("carl").getString("mail"));
        login("carl", "pw3");
    }

    @Test
    public void resetPasswordByMail() throws Exception {
        seedUser();
        launch();
        click(R.id.recordar_pass);
        waitFor(RestablecerPassActivity.class);
        // Chooses the mail route before naming the account.
        click(R.id.lyt_email);
        type(R.id.edit_usuario, USER);
        click(R.id.button_enviar);
        waitUntil("the mail sent", () -> find(getString(R.string.passReinicio)) != null);
        click(getString(R.string.aceptar));
        waitFor(LoginActivity.class);
        // The reset mails a new password; it becomes the account's password and must work for
        // login.
        String sent = backend.lastCode(MAIL);
        assertEquals(sent, user(USER).getString("password"));
        login(USER, sent);
    }

    @Test
    public void resetPasswordByPhoneWithTheCode() throws Exception {
        // A user whose contact is a phone number, so the reset takes the code route without
        // choosing it.
        backend.addUser("dan", PHONE, "old1");
        launch();
        click(R.id.recordar_pass);
        waitFor(RestablecerPassActivity.class);
        type(R.id.edit_usuario, "dan");
        click(R.id.button_enviar);
        waitUntil("the code dialog", () -> dialog() != null);
        code(backend.lastCode(PHONE));
        // The message ends with the new password after a space, so the wait needs both the changed
        // record and that exact text.
        waitUntil("the new password", () -> !user("dan").optString("password").equals("old1")
            && find(getString(R.string.passActivado) + " " + user("dan").optString("password")) != null);
        String password = user("dan").getString("password");
        click(getString(R.string.aceptar));
        waitFor(LoginActivity.class);
        login("dan", password);
    }

    @Test
    public void privacyPolicy() {
        openRegistration(R.string.mail);
        // A name typed before leaving, to check the form keeps it after the policy screen.
        type(R.id.edit_usuario, "eve");
        click(R.id.ver_garantia);
        waitFor(PoliticaPrivacidadActivity.class);
        assertEquals(getString(R.string.texto_politica), ((TextView) view(R.id.txt_politic)).getText().toString());
        click(R.id.back);
        waitFor(RegistroUsuarioActivity.class);
        assertEquals("eve", ((TextView) view(R.id.edit_usuario)).getText().toString());
    }

    @Test
    public void drawerItemsAndBack() throws Exception {
        loginWithBed();
        // Each item() opens one drawer entry with a bed chosen and checks its fragment and title.
        item(R.id.nav_my_beds, BedsFragment.class, R.string.mis_camas);
        item(R.id.nav_my_profiles, ProfileListFragment.class, R.string.mis_perfiles);
        item(R.id.nav_check_status, CheckStatusFragment.class, R.string.check_status);
        item(R.id.nav_settings, SettingsFragment.class, R.string.ajustes);
        item(R.id.nav_help, HelpOptionsFragment.class, R.string.ayuda_cont);
        back();                                           // a top screen: back goes to Sleep quality
        waitUntil("Sleep quality", () -> shown(SleepSummaryFragment.class) != null && !main().isProgressVisible());
        assertEquals(getString(R.string.calidad_sueno), title());
        // The share button returns with Sleep quality.
        assertTrue(view(R.id.toolbar_share).isShown());
        item(R.id.nav_quality_reports, SleepSummaryFragment.class, R.string.calidad_sueno);
        MainActivity2 main = main();
        back();                                           // Sleep quality: a second back leaves the app
        // The first back only warns with a toast; the activity stays.
        assertEquals(getString(R.string.message_press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        MainActivity2 main = loginWithBed();
        drawer(R.id.nav_settings);
        // Logout asks first; Accept confirms.
        click(R.id.logout);
        assertNotNull(find(getString(R.string.esta_seguro_cerrar_sesion)));
        click(getString(R.string.aceptar));
        waitFor(LoginActivity.class);
        // Logging out finishes the main screen and clears both the stored user and the chosen bed.
        assertTrue(main.isFinishing());
        assertNull(User.load(current()));
        assertNull(AppUtils.getStringPref("activ_bed", null, current()));
        back();                                           // back on login leaves the app
        // Every activity started during the test is finishing after that back, so none is left
        // beneath login.
        for (Object a : history) assertTrue(((android.app.Activity) a).isFinishing());
    }

    @Test
    public void reminderNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        seedUser();
        // Taken before login, so the first trigger can be bounded below by before + period.
        long before = System.currentTimeMillis();
        login(USER, PASSWORD);                            // login arms the reminder: in 3 days, every 3 days
        ScheduledAlarm alarm = alarm(alarms, 3 * DAY, before);
        // The notification channel exists once login is done.
        assertEquals(AppConstants.channelId, notifications.getNotificationChannel(AppConstants.channelId).getId());

        // Firing the alarm by hand runs BroadcastReceiverAlarm as the system would.
        shadowOf(alarms).fireAlarm(alarm);                // it fires: a notification, then every day
        idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification note = posted.get(0);
        assertEquals(AppConstants.channelId, note.getChannelId());
        assertEquals(getString(R.string.app_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(getString(R.string.recordatorio) + ". " + getString(R.string.texto_notif),
            note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel removes the notification when it is tapped.
        assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the splash in a fresh task that replaces the old one, so the app starts
        // over.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        // After the first notification the single alarm repeats daily; its trigger still lies
        // between before + DAY and now + DAY.
        alarm(alarms, DAY, before);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));   // after a reboot: 3 days again
        idle();
        alarm(alarms, 3 * DAY, before);
    }

    @Test
    public void helpFaqAndManual() throws Exception {
        seedUser();
        login(USER, PASSWORD);
        answer(DialogInterface.BUTTON_POSITIVE);          // "select a bed first" (no bed yet)
        item(R.id.nav_help, HelpOptionsFragment.class, R.string.ayuda_cont);
        // The contact group is hidden among the help options.
        assertFalse(view(R.id.contact_us_group).isShown());
        click(R.id.preguntas_frecuentes);
        assertEquals(getString(R.string.faqs), title());
        assertEquals(getString(R.string.texto_preguntas), ((TextView) view(R.id.tv_faqs)).getText().toString());
        assertNotNull(shown(FaqsFragment.class));
        click(R.id.toolbar_arrow);                        // the arrow goes back to the help options
        assertEquals(getString(R.string.ayuda_cont), title());
        assertNull(shown(FaqsFragment.class));
        // The arrow hides once the help options are back.
        assertFalse(view(R.id.toolbar_arrow).isShown());
        click(R.id.manual_user);
        assertEquals(getString(R.string.manual_user), title());
        assertNotNull(shown(ManualFragment.class));
        // The system back also returns from the manual to the options.
        back();
        assertEquals(getString(R.string.ayuda_cont), title());
        assertNull(shown(ManualFragment.class));
    }

    // ---- rules and failures ------------------------------------------------------------------

    @Test
    public void loginChecksFieldsAndReportsServerAnswers() throws Exception {
        seedUser();
        launch();
        type(R.id.txUser, USER);
        click(R.id.bttnlogin);                            // empty password
        // The form check runs before any server call.
        alert(R.string.datos_obligatorios);
        type(R.id.txPass, "wrong1");
        // Status 0 injects no failure, so the refusal comes from the backend itself.
        loginFails(0, R.string.login_incorrecto);         // the server refuses the password
        type(R.id.txPass, PASSWORD);
        // An injected 500 gives the connection error; the 404 below gives the unknown-account
        // message.
        loginFails(500, R.string.error_server_connection);
        loginFails(404, R.string.olvi_incorrecto);
        // None of the refused tries opened the main screen.
        assertEquals(0, count(MainActivity2.class));
        login(USER, PASSWORD);
    }

    @Test
    public void registrationChecksItsFormAndTheServerAnswers() throws Exception {
        seedUser();
        openRegistration(R.string.mail);
        // Each submit changes one field of a valid form and expects one message; the empty contact
        // comes first.
        submit("bob", "pw2", "pw2", "", true, R.string.datos_obligatorios);
        // The "@" in the user name is refused as a special character.
        submit("bob@x", "pw2", "pw2", "bob@example.com", true, R.string.no_special_char);
        submit("bob", "pw2", "pw3", "bob@example.com", true, R.string.pass_iguales);
        // The contact has no "@", so it is not a mail.
        submit("bob", "pw2", "pw2", "bob.example.com", true, R.string.mail_incorrecto);
        submit("bob", "pw2", "pw2", "bob@example.com", false, R.string.aceptar_politica);
        // The duplicate name and the duplicate mail both collide with the seeded user.
        submit(USER, "pw2", "pw2", "bob@example.com", true, R.string.usuario_existente);
        submit("bob", "pw2", "pw2", MAIL, true, R.string.mail_existente);
        // Only the next backend call fails, so a valid form gets the connection error.
        backend.failNext(500);
        submit("bob", "pw2", "pw2", "bob@example.com", true, R.string.error_server_connection);
        // Only the seeded user exists, so no refused attempt created an account.
        assertEquals(1, backend.users().size());
        back();
        backend.addUser("gil", PHONE, "pw4");
        openRegistration(R.string.telefono);
        // Ten digits, one fewer than PHONE.
        submit("bob", "pw2", "pw2", "1380013800", true, R.string.phone_incorrecto);
        submit("bob", "pw2", "pw2", PHONE, true, R.string.phone_existente);
        // The seeded user and gil: still no account from the refused attempts.
        assertEquals(2, backend.users().size());
    }

    @Test
    public void codesMustBeGivenAndRight() throws Exception {
        openRegistration(R.string.telefono);              // activation code
        fill("carl", "pw3", "pw3", PHONE, true);
        click(R.id.button_enviar);
        waitUntil("the code dialog", () -> find(getString(R.string.usuarioCreadoPhone)) != null);
        // The code dialog has its own error line, which shows the empty-code message without
        // closing the dialog.
        TextView error = dialog().findViewById(R.id.error_message);
        code("");
        assertEquals(getString(R.string.datos_obligatorios), error.getText().toString());
        // wrong() always gives a code that differs from the one sent.
        code(wrong(backend.lastCode(PHONE)));
        alert(R.string.verif_incorrect);
        assertFalse(user("carl").getBoolean("activo"));
        code(backend.lastCode(PHONE));                    // the code dialog is still there: a retry works
        waitUntil("activated", () -> find(getString(R.string.usuarioActivado)) != null);
        assertTrue(user("carl").getBoolean("activo"));
        click(getString(R.string.aceptar));

        waitFor(LoginActivity.class);                     // reset code
        click(R.id.recordar_pass);
        waitFor(RestablecerPassActivity.class);
        click(R.id.button_enviar);
        // Sending without a name writes the message into the form's error field, not an alert.
        assertEquals(getString(R.string.datos_obligatorios), ((TextView) view(R.id.error)).getText().toString());
        type(R.id.edit_usuario, "nobody");
        click(R.id.button_enviar);
        // An unknown name gives the unknown-account alert.
        alert(R.string.olvi_incorrecto);
        type(R.id.edit_usuario, "carl");
        click(R.id.button_enviar);
        // The dialog must have its code field, which tells it apart from the alert shown before
        // it.
        waitUntil("the code dialog", () -> dialog() != null && dialog().findViewById(R.id.edit_code) != null);
        TextView resetError = dialog().findViewById(R.id.error_message);
        code(wrong(backend.lastCode(PHONE)));
        // A wrong reset code shows in the dialog's error line, and the password stays pw3.
        waitUntil("refused", () -> getString(R.string.verif_incorrect).equals(resetError.getText().toString()));
        assertEquals("pw3", user("carl").getString("password"));
        code(backend.lastCode(PHONE));
        // Only the right code replaces the password.
        waitUntil("the new password", () -> !user("carl").optString("password").equals("pw3"));
    }

    @Test
    public void drawerItemsNeedABed() throws Exception {
        // The bed is seeded but not chosen, so the items that need one are refused.
        seedBed(seedUser());
        login(USER, PASSWORD);
        answer(DialogInterface.BUTTON_POSITIVE);
        for (int item : new int[] {R.id.nav_my_profiles, R.id.nav_quality_reports, R.id.nav_check_status}) {
            NavigationView nav = view(R.id.nav_view);     // the listener answers false: the tapped item stays unchecked
            assertFalse(nav.getMenu().performIdentifierAction(item, 0));
            idle();
            assertFalse(nav.getMenu().findItem(item).isChecked());
            // Each refusal shows a dialog that leads back to My beds.
            answer(DialogInterface.BUTTON_POSITIVE);
            assertNotNull(shown(BedsFragment.class));
            assertEquals(getString(R.string.mis_camas), title());
        }
        MainActivity2 main = main();
        back();                                           // My beds with no bed: a second back leaves the app
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashBedLookupFailure() throws Exception {
        // loginWithBed leaves one MainActivity2 and one LoginActivity in the history, which the
        // counts below include.
        loginWithBed();
        exit();
        // Fails the splash's next backend call, the bed lookup.
        backend.failNext(500);
        launch();
        waitUntil("the alert", () -> find(getString(R.string.error_server_connection)) != null);
        // The splash is still current while the alert shows.
        assertTrue(current() instanceof SplashActivity);
        answer(DialogInterface.BUTTON_POSITIVE);
        long now = SystemClock.uptimeMillis();            // a tap on the splash goes on through one login
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A down, move and up at (10, 10) with the same times form one tap on the splash.
            current().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        waitFor(MainActivity2.class);
        assertEquals(getString(R.string.mis_camas), title());
        assertEquals(2, count(MainActivity2.class));       // the first session's, and this one
        assertEquals(2, count(LoginActivity.class));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String getString(int id) {
        // Resolves the resource from the application, so no activity is needed.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String title() {
        // The toolbar title, which every screen checked here sets.
        return ((TextView) view(R.id.toolbar_title)).getText().toString();
    }

    /** The fragment of this type shown in MainActivity2 now, or null. */
    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment f : main().getSupportFragmentManager().getFragments()) {
            // Only a visible fragment counts, so one of the same type held off screen in the
            // manager does not match.
            if (type.isInstance(f) && f.isVisible()) return f;
        }
        return null;
    }

    /** A drawer item opens its screen with its title (a question it asks first is answered yes). */
    private void item(int id, Class<? extends Fragment> type, int title) {
        drawer(id);
        // Waits for the fragment to settle; if a question dialog is up, answers yes and waits
        // again until it is gone.
        waitUntil(type.getSimpleName(), () -> settled(type));
        if (dialog() != null) {
            answer(DialogInterface.BUTTON_POSITIVE);
            waitUntil(type.getSimpleName(), () -> settled(type) && dialog() == null);
        }
        assertEquals(getString(title), title());
    }

    private boolean settled(Class<? extends Fragment> type) {
        // Settled means visible, no progress shown, and the window taking touches again
        // (FLAG_NOT_TOUCHABLE cleared).
        return shown(type) != null && !main().isProgressVisible()
            && (main().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /** Leaves the app from Sleep quality or My beds (two backs). */
    private void exit() {
        MainActivity2 main = main();
        back();
        // The first back only warns and the second finishes.
        back();
        assertTrue(main.isFinishing());
    }

    private int count(Class<?> type) {
        int n = 0;
        // Counts every activity in the test's history, finished ones included.
        for (Object a : history) if (type.isInstance(a)) n++;
        return n;
    }

    private JSONObject user(String name) {
        for (JSONObject u : backend.users()) if (u.optString("nombre").equals(name)) return u;
        // Fails the test naming the missing user instead of returning null.
        throw new AssertionError("no user " + name);
    }

    private void openRegistration(int method) {
        launch();
        click(R.id.register);
        // The method is chosen by its label text after tapping register.
        click(getString(method));
        waitFor(RegistroUsuarioActivity.class);
    }

    private void fill(String user, String password, String again, String contact, boolean accept) {
        type(R.id.edit_usuario, user);
        type(R.id.edit_password, password);
        type(R.id.edit_repetir_pass, again);
        type(R.id.edit_mail, contact);
        Switch policy = view(R.id.switch_acepto_politica);
        // A click toggles the switch, so it is clicked only when its state differs from accept.
        if (policy.isChecked() != accept) click(policy);
    }

    private void submit(String user, String password, String again, String contact, boolean accept, int message) {
        // One refused submission: fill the form, send it, then wait for and dismiss the expected
        // alert.
        fill(user, password, again, contact, accept);
        click(R.id.button_enviar);
        alert(message);
    }

    /** Types into the code dialog and presses its Accept. */
    private void code(String code) {
        EditText field = dialog().findViewById(R.id.edit_code);
        // An empty string here exercises the required-field rule.
        field.setText(code);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static String wrong(String code) {
        // "000000" maps to "000001" and anything else to "000000", so the result never equals the
        // input.
        return code.equals("000000") ? "000001" : "000000";
    }

    /** An alert with this message shows (after the server's answer): dismiss it. */
    private void alert(int message) {
        // Waits on the message text, since the alert comes only after the server answers.
        waitUntil(getString(message), () -> find(getString(message)) != null);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void loginFails(int status, int message) {
        // status 0 means no injected failure.
        if (status != 0) backend.failNext(status);
        click(R.id.bttnlogin);
        alert(message);
        // A failed login keeps the login screen on top.
        assertTrue(current() instanceof LoginActivity);
    }

    /** The reminder alarm: RTC_WAKEUP, BroadcastReceiverAlarm, first after the period, then every period. */
    private static ScheduledAlarm alarm(AlarmManager alarms, long period, long since) {
        List<ScheduledAlarm> all = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm, so rescheduling must replace the earlier alarm rather than add a
        // second.
        assertEquals(1, all.size());
        ScheduledAlarm alarm = all.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(period, alarm.getIntervalMs());
        // The trigger must lie between since + period and now + period; for 3 × DAY that is
        // 259,200,000 ms after each bound.
        assertTrue(alarm.getTriggerAtMs() >= since + period && alarm.getTriggerAtMs() <= System.currentTimeMillis() + period);
        PendingIntent operation = alarm.operation;
        // The operation targets BroadcastReceiverAlarm.
        assertEquals(BroadcastReceiverAlarm.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }
}
