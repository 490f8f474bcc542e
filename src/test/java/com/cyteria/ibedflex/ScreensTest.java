/*
 * Drives the app in one Robolectric test from splash through login, every drawer section and
 * settings, to logout, and checks that each activity and fragment appears with a view it is known
 * by. The helpers shows and opens wait for a screen, check it, and add its class to seen; settings
 * and newProfile replay drawer paths that several steps repeat. At the end, SCREENS minus seen
 * must be empty, so any screen the walk never reaches fails the test. The steps depend on their
 * order: the recorded night is seeded before login, and each drawer step starts from the screen
 * the previous step left.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyteria.ibedflex.bed.BedSearchFragment;
import com.cyteria.ibedflex.bed.BedSideFragment;
import com.cyteria.ibedflex.bed.BedsFragment;
import com.cyteria.ibedflex.bed.DeviceListFragment;
import com.cyteria.ibedflex.bed.EditBedFragment;
import com.cyteria.ibedflex.bed.NewBedFragment;
import com.cyteria.ibedflex.bed.NewBedDetailsFragment;
import com.cyteria.ibedflex.bed2.ManualProfileFragment;
import com.cyteria.ibedflex.bed2.MattressSideFragment;
import com.cyteria.ibedflex.bed2.NewProfileFragment;
import com.cyteria.ibedflex.bed2.PhysicalCalibrationFragment;
import com.cyteria.ibedflex.bed2.ProfileFormFragment;
import com.cyteria.ibedflex.bed2.ProfileSendFragment;
import com.cyteria.ibedflex.bed2.SimulationSelectFragment;
import com.cyteria.ibedflex.bedconnect.CheckStatusFragment;
import com.cyteria.ibedflex.bedconnect.LegendFragment;
import com.cyteria.ibedflex.connect.BluetoothConnectFragment;
import com.cyteria.ibedflex.connect.ContactFragment;
import com.cyteria.ibedflex.connect.EditUserFragment;
import com.cyteria.ibedflex.connect.SettingsFragment;
import com.cyteria.ibedflex.connect.SettingsFragment2;
import com.cyteria.ibedflex.device.HipnogramaFragment;
import com.cyteria.ibedflex.device.ReportFragment;
import com.cyteria.ibedflex.device.SleepSummaryFragment;
import com.cyteria.ibedflex.help.FaqsFragment;
import com.cyteria.ibedflex.help.HelpOptionsFragment;
import com.cyteria.ibedflex.help.ManualFragment;
import com.cyteria.ibedflex.profile.EditProfileFragment;
import com.cyteria.ibedflex.profile.ManualInfoFragment;
import com.cyteria.ibedflex.profile.ProfileFragment;
import com.cyteria.ibedflex.profile.ProfileListFragment;
import com.cyteria.ibedflex.profile.SideSelectionFragment;
import com.cyteria.ibedflex.usuarios.PoliticaPrivacidadActivity;
import com.cyteria.ibedflex.usuarios.RegistroUsuarioActivity;
import com.cyteria.ibedflex.usuarios.RestablecerPassActivity;
import com.derucci.ngmatt.derucci.R;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

/** Issue 11: every screen the app opens inflates and shows, reached the way the app reaches it. */
public class ScreensTest extends AppTestBase {
    /** Every activity and fragment the app opens (the manifest's activities, zxing's scanner, each Fragment subclass). */
    private static final List<Class<?>> SCREENS = Arrays.asList(SplashActivity.class, LoginActivity.class,
        RegistroUsuarioActivity.class, PoliticaPrivacidadActivity.class, RestablecerPassActivity.class, MainActivity2.class,
        CaptureActivity.class, SleepSummaryFragment.class, ReportFragment.class, HipnogramaFragment.class,
        BedsFragment.class, EditBedFragment.class, BedSearchFragment.class, DeviceListFragment.class, NewBedFragment.class,
        BedSideFragment.class, NewBedDetailsFragment.class, ProfileListFragment.class, ProfileFragment.class, LegendFragment.class,
        SideSelectionFragment.class, EditProfileFragment.class, ManualInfoFragment.class, ManualProfileFragment.class,
        MattressSideFragment.class, SimulationSelectFragment.class, NewProfileFragment.class,
        PhysicalCalibrationFragment.class, ProfileFormFragment.class, ProfileSendFragment.class, CheckStatusFragment.class,
        HelpOptionsFragment.class, FaqsFragment.class, ManualFragment.class, SettingsFragment.class, EditUserFragment.class,
        BluetoothConnectFragment.class, SettingsFragment2.class, ContactFragment.class);
    /**
     * Holds the classes that passed their checks; revisited screens are ignored as duplicates, and
     * only membership matters for the final removeAll.
     */
    private final Set<Class<?>> seen = new LinkedHashSet<>();

    @Test
    public void everyScreenOpens() throws Exception {
        launch();                                   // the launcher (splash), then login with no user stored
        // history.get(0) is the first activity started, so the launcher is checked there; opens()
        // would only see the top activity, which by then is login.
        assertTrue(history.get(0) instanceof SplashActivity);
        assertNotNull(history.get(0).findViewById(R.id.progressbarLayout));
        seen.add(SplashActivity.class);
        opens(LoginActivity.class, R.id.bttnlogin);
        click(R.id.register);                       // register: by mail or by phone
        click(getString(R.string.mail));
        opens(RegistroUsuarioActivity.class, R.id.edit_mail);
        click(R.id.ver_garantia);
        opens(PoliticaPrivacidadActivity.class, R.id.back);
        click(R.id.back);
        // Closing the privacy screen must return to the registration form, not to login.
        opens(RegistroUsuarioActivity.class, R.id.edit_mail);
        back();
        click(R.id.recordar_pass);
        opens(RestablecerPassActivity.class, R.id.edit_usuario);
        back();
        // Backing out of password reset must land on login again, since registration was already
        // closed by the earlier back().
        opens(LoginActivity.class, R.id.bttnlogin);

        // Current epoch seconds minus 8 × 3600 = 28800 s, so the session starts eight hours ago;
        // for example, now = 100000 s gives night = 71200 s.
        long night = System.currentTimeMillis() / 1000 - 8 * 3600;   // a night the bed recorded
        // Seeded before loginWithBed so the session already exists when the summary loads; the two
        // move calls add spans 600–660 s and 7000–7030 s after the start, with the values 3 and 4
        // passed as they stand.
        bed.addSession(night).move(night + 600, night + 660, 3).move(night + 7000, night + 7030, 4);
        loginWithBed();                              // Sleep quality: the night, its report and hypnogram
        opens(MainActivity2.class, R.id.nav_view);
        shows(SleepSummaryFragment.class, R.id.main_scroll);
        // Waits until the list holds the night and the progress indicator is gone, so the next
        // click acts on loaded data.
        waitUntil("the night's report", () -> !main().sessionList.isEmpty() && !main().isProgressVisible());
        click(R.id.img_button_more);
        shows(ReportFragment.class, R.id.list_sesiones);
        drawer(R.id.nav_quality_reports);
        shows(SleepSummaryFragment.class, R.id.main_scroll);
        // The summary is shown anew from the drawer, so its loading is awaited again before
        // hypno_info is clicked.
        waitUntil("the night's report", () -> !main().sessionList.isEmpty() && !main().isProgressVisible());
        click(R.id.hypno_info);
        shows(HipnogramaFragment.class, "Each bar is one stretch of the night.");
        drawer(R.id.nav_my_beds);                   // My beds: edit the bed, add a bed
        shows(BedsFragment.class, R.id.list_camas);
        // Clicks the edit icon inside the first row of the beds list rather than the row itself.
        click(row(R.id.list_camas, 0).findViewById(R.id.imatt_edit));
        shows(EditBedFragment.class, R.id.radio_modo);
        drawer(R.id.nav_my_beds);
        shows(BedsFragment.class, R.id.list_camas);
        click(R.id.button_new_imatt);
        shows(BedSearchFragment.class, R.id.scan_qr);
        // Robolectric's camera shadow reports no cameras until one is added, so camera 0 is
        // registered before the scanner opens.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(R.id.scan_qr);                        // the QR scanner (zxing's activity), then back
        // The scanner's view id comes from zxing's own R class, not the app's.
        opens(CaptureActivity.class, com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        back();
        shows(BedSearchFragment.class, R.id.scan_qr);
        click(R.id.busqueda_auto);
        shows(DeviceListFragment.class, R.id.list_camas);
        // Picks the first device the automatic search lists.
        click(row(R.id.list_camas, 0));
        shows(NewBedFragment.class, R.id.radio_modo);
        click(R.id.f5);                             // one sleeper, one side: choose the side first
        click(R.id.button_next);
        shows(BedSideFragment.class, R.id.radio_lecho);
        click(R.id.izquierdo);
        click(R.id.button_next);
        shows(NewBedDetailsFragment.class, R.id.button_add_imatt);

        // Takes the id of the first stored user so the profile belongs to whoever logged in; the
        // profile values are passed as they stand.
        int user = backend.users().get(0).getInt("idUsuario");   // My profiles: a manual profile
        backend.addProfile(user, "Firm", "2", "345543320000");
        drawer(R.id.nav_my_profiles);
        shows(ProfileListFragment.class, R.id.list_perfiles);
        // Rows are clicked by their visible name, so the name here must match the one added above.
        click("Firm");
        shows(ProfileFragment.class, R.id.button_modificar);
        click(R.id.image_info_leyenda);
        shows(LegendFragment.class, "As expected");
        drawer(R.id.nav_my_profiles);
        shows(ProfileListFragment.class, R.id.list_perfiles);
        // Each pass reopens the list from the drawer because the previous step left the profile
        // screen.
        click("Firm");
        click(R.id.button_enviar);
        shows(SideSelectionFragment.class, R.id.radio_lecho);
        drawer(R.id.nav_my_profiles);
        shows(ProfileListFragment.class, R.id.list_perfiles);
        click("Firm");
        click(R.id.button_modificar);
        shows(EditProfileFragment.class, R.id.switch_manual);
        click(R.id.button_guardar);                 // a manual profile goes on to the manual change
        shows(ManualInfoFragment.class, R.id.button_guardar);
        click(R.id.button_guardar);
        shows(ManualProfileFragment.class, R.id.linear_arriba);
        newProfile(R.id.simulacion_fis);            // a new profile measured on the bed
        shows(PhysicalCalibrationFragment.class, R.id.inicio_calibracion_fisica);
        newProfile(R.id.simulacion_virt);           // a new profile from the body's measures
        shows(ProfileFormFragment.class, R.id.switch_fe);
        // The form loads a recommendation first; typing before the progress indicator clears could
        // be overwritten.
        waitUntil("the recommendation", () -> !main().isProgressVisible());
        type(R.id.tv_nombre_perfil, "Soft");
        click(R.id.button_next);
        // Saving raises a dialog; the negative answer is what leads on to the send screen checked
        // next.
        waitUntil("the profile saved", () -> dialog() != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shows(ProfileSendFragment.class, R.id.tv_nombre_perfil);

        drawer(R.id.nav_check_status);              // Bed status and its legend
        // The status section first asks whether to connect; the fragment only appears after the
        // positive answer.
        waitUntil("the question to connect", () -> dialog() != null);
        answer(DialogInterface.BUTTON_POSITIVE);    // connect and read the tubes' pressures
        shows(CheckStatusFragment.class, R.id.check_status);
        click(R.id.image_info_leyenda);
        shows(LegendFragment.class, "As expected");

        drawer(R.id.nav_help);                      // Help: FAQ, user manual
        shows(HelpOptionsFragment.class, R.id.manual_user);
        click(R.id.preguntas_frecuentes);
        shows(FaqsFragment.class, R.id.tv_faqs);
        drawer(R.id.nav_help);
        shows(HelpOptionsFragment.class, R.id.manual_user);
        click(R.id.manual_user);
        shows(ManualFragment.class, "Add your bed in My beds");

        settings(R.id.change_password);             // Settings: my data, stop a session, version, contact, log out
        shows(EditUserFragment.class, R.id.new_pass);
        settings(R.id.stop_session);
        shows(BluetoothConnectFragment.class, R.id.radio_lecho);
        settings(R.id.version_information);
        shows(SettingsFragment2.class, R.id.switch_sistema);
        settings(R.id.contact_us);
        shows(ContactFragment.class, R.id.tv_pregunta);
        settings(R.id.logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        opens(LoginActivity.class, R.id.bttnlogin);
        // missed = SCREENS minus seen; classes in seen but not in SCREENS are ignored.
        List<Class<?>> missed = new ArrayList<>(SCREENS);
        missed.removeAll(seen);
        // Comparing with an empty list makes the failure message name the screens left over, e.g.
        // [class ContactFragment] if contact were never reached.
        assertEquals("screens not reached", new ArrayList<>(), missed);
    }

    /** Settings, then this item. */
    private void settings(int item) {
        // Every settings item starts from a freshly opened settings screen, since each item leaves
        // it.
        drawer(R.id.nav_settings);
        shows(SettingsFragment.class, R.id.logout);
        click(item);
    }

    /** My profiles, new profile, left side, this way of making it, the person's measures (virtual: a build too). */
    private void newProfile(int way) {
        // Shared path for both profile modes; way is the option clicked at the simulation choice.
        drawer(R.id.nav_my_profiles);
        shows(ProfileListFragment.class, R.id.list_perfiles);
        click(R.id.button_new_perfil);
        shows(MattressSideFragment.class, R.id.radio_lecho);
        click(R.id.izquierdo);
        click(R.id.button_next);
        shows(SimulationSelectFragment.class, R.id.simulacion_virt);
        click(way);
        shows(NewProfileFragment.class, R.id.edit_fisica_altura);
        // Fills the same body measures, sex and position for both modes so the form can advance.
        type(R.id.edit_fisica_altura, "175");
        type(R.id.edit_fisica_peso, "70");
        type(R.id.edit_fisica_edad, "40");
        click(R.id.segmented_fisica_sexo_hombre);
        click(R.id.segmented_fisica_posicion_lateral);
        // Only the virtual mode takes the extra c4 choice before moving on.
        if (way == R.id.simulacion_virt) click(R.id.c4);
        click(R.id.button_next);
    }

    /**
     * Resolves a string resource through Robolectric's application, so labels can be clicked in
     * whatever text the resources give.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** A fragment of this type shows in MainActivity2 with its key view (an id, or a text for layouts without ids). */
    private void shows(Class<? extends Fragment> type, Object key) {
        // Waits for both the fragment being visible and loading having finished, so the view
        // checks below see a settled screen.
        waitUntil(type.getSimpleName() + " ready", () -> shown(type) != null && !main().isProgressVisible());
        // Fails if any dialog covers the fragment; texts() puts what is on screen into the
        // message.
        assertNull("a dialog over " + type.getSimpleName() + ": " + texts(), dialog());
        View root = shown(type).getView();
        // An Integer key is looked up by id; any key that is neither Integer nor String leaves
        // keyView null and fails below.
        View keyView = key instanceof Integer ? root.findViewById((Integer) key) : null;
        if (key instanceof String) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the key, ignoring case; the
            // first match is taken.
            root.findViewsWithText(found, (String) key, View.FIND_VIEWS_WITH_TEXT);
            keyView = found.isEmpty() ? null : found.get(0);
        }
        assertNotNull(type.getSimpleName() + " lacks its key view " + key, keyView);
        // Recorded only after every assertion above has passed.
        seen.add(type);
    }

    /**
     * Returns null unless the top activity is MainActivity2; otherwise returns the first fragment
     * of the type whose view exists and is shown, which skips fragments the manager still holds
     * behind the visible one.
     */
    private Fragment shown(Class<? extends Fragment> type) {
        if (!(current() instanceof MainActivity2)) return null;
        for (Fragment fragment : main().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown()) return fragment;
        }
        return null;
    }

    /** The top activity is of this type, shown, with its key view. */
    private void opens(Class<? extends Activity> type, int keyView) {
        // Waits for the activity type to be on top, then requires its decor view to be visible
        // before looking up keyView through the inherited view helper.
        waitFor(type);
        assertTrue(type.getSimpleName() + " not shown", current().getWindow().getDecorView().isShown());
        view(keyView);
        seen.add(type);
    }
}
