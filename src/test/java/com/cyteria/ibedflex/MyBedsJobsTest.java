/*
 * Drives My beds and the new-profile flow through the running app, checking the simulated bed and
 * the test backend. The tests list, activate, edit and delete beds, add one by Bluetooth search or
 * QR scan, build a profile from body data, physical calibration or manual steps, and send it to a
 * side. Helpers wait until a given fragment is the visible one with no progress shown (shown,
 * top), and read or dismiss the current alert. Results are checked in the backend's beds, profiles
 * and assignments, the simulator's side profiles and calibration, and MainActivity2's selected
 * bed, MAC and activ_bed preference.
 */
package com.cyteria.ibedflex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import bedsim.BedSim;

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
import com.cyteria.ibedflex.profile.ProfileListFragment;
import com.cyteria.ibedflex.util.AppUtils;
import com.derucci.ngmatt.derucci.R;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCamera;

/** Issue 13: the jobs of My beds (bed/) and of a new profile (bed2/), from the launcher, against both stand-ins. */
public class MyBedsJobsTest extends AppTestBase {
    /**
     * MAC2 is the second bed's address in colon form, which the app stores and shows as
     * AABBCCDDEE02; GUEST is the name that bed is seeded with.
     */
    static final String MAC2 = "AA:BB:CC:DD:EE:02", GUEST = "Guest bed";

    /**
     * Resolves a resource string so that expected texts match what the app shows.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user with BED (two persons) and GUEST (one person, whole bed); logs in and dismisses "select a bed first". */
    private void twoBeds() throws Exception {
        // Both beds are seeded before login, so My beds lists both at once; since none is active,
        // its select-a-bed alert is then dismissed.
        int user = seedUser();
        seedBed(user);
        backend.addBed(user, GUEST, MAC2, "1", "135");
        login(USER, PASSWORD);
        waitUntil("both beds listed", () -> find(BED) != null && find(GUEST) != null);
        alert(R.string.seleccione_cama_antes);
    }

    /** The message of the showing alert, once one shows. */
    private String alert() {
        // Waits for a dialog that has a standard message view, so custom dialogs without one are
        // never read as an alert.
        waitUntil("an alert", () -> dialog() != null && dialog().findViewById(android.R.id.message) != null);
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for this alert and dismisses it. */
    private void alert(int message) {
        // Asserts the exact message, not a prefix, then closes the dialog with its positive
        // button.
        assertEquals(str(message), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until a fragment of this type shows in MainActivity2 with no progress over it. */
    private <T extends Fragment> T shown(Class<T> type) {
        // The fragment and the absence of progress must hold together. The fragment is looked up
        // again afterwards because the wait's condition cannot hand it back.
        waitUntil(type.getSimpleName(), () -> top(type) != null && !main().isProgressVisible());
        return top(type);
    }

    private <T extends Fragment> T top(Class<T> type) {
        // Outside MainActivity2, for example during login or while the scanner runs, no fragment
        // is reported.
        if (!(current() instanceof MainActivity2)) return null;
        T found = null;
        for (Fragment f : main().getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) found = type.cast(f);
        return found;
    }

    /** Taps this bed in My beds: it becomes active; Sleep quality opens, syncs with it and opens anew. */
    private void activate(String name) {
        click(name);
        // The container's fragment before the tap; the wait only ends once another instance has
        // replaced it and no progress shows, meaning Sleep quality opened again after the sync.
        Object first = main().getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil("the sync with the bed", () -> main().getSupportFragmentManager().findFragmentById(R.id.container) != first
            && !main().isProgressVisible());
    }

    private boolean marked(int row) {
        // A row counts as the active bed when its imatt_fav image is visible.
        return row(R.id.list_camas, row).findViewById(R.id.imatt_fav).getVisibility() == View.VISIBLE;
    }

    private JSONObject bedNamed(String name) throws Exception {
        // Returns the first backend bed with exactly this name, or null when none matches.
        for (JSONObject b : backend.beds()) if (b.getString("nombre").equals(name)) return b;
        return null;
    }

    @Test
    public void listMyBedsAndMakeOneActive() throws Exception {
        // The simulated bed moves to MAC2 so that the guest bed is the one in reach.
        bed.uninstall();
        bed = BedSim.install(MAC2);
        twoBeds();
        // Neither row is marked before a bed is activated.
        assertTrue(!marked(0) && !marked(1));
        activate(GUEST);                                // the guest bed becomes the active one: Sleep quality opens
        assertEquals(GUEST, main().selectedImatt.getName());
        assertEquals("AABBCCDDEE02", main().macAddress);
        // The active bed's serial is stored without colons, both in MainActivity2 and in the
        // activ_bed preference.
        assertEquals("AABBCCDDEE02", AppUtils.getPreference("activ_bed", null, main()));
        drawer(R.id.nav_my_beds);
        shown(BedsFragment.class);
        assertNull("no alert once a bed is active", dialog());
        assertTrue(!marked(0) && marked(1));
        click(GUEST);                                   // tapping the active bed clears it
        // Clearing the active bed empties all three places: the row mark, MainActivity2's fields
        // and the preference.
        assertTrue(!marked(1));
        assertNull(main().selectedImatt);
        assertNull(main().macAddress);
        assertNull(AppUtils.getPreference("activ_bed", null, main()));
    }

    @Test
    public void deleteABed() throws Exception {
        twoBeds();
        activate(BED);
        drawer(R.id.nav_my_beds);
        shown(BedsFragment.class);
        click(row(R.id.list_camas, 1).findViewById(R.id.imatt_del));   // the other bed: asked, then deleted
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the question keeps both beds on the backend.
        assertEquals(2, backend.beds().size());
        click(row(R.id.list_camas, 1).findViewById(R.id.imatt_del));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without the guest bed", () -> find(GUEST) == null && find(BED) != null && !main().isProgressVisible());
        assertEquals(1, backend.beds().size());
        assertEquals(BED, main().selectedImatt.getName());   // the active bed stays active
        click(row(R.id.list_camas, 0).findViewById(R.id.imatt_del));   // the active bed: no bed is active then
        answer(DialogInterface.BUTTON_POSITIVE);
        // With no bed left, an alert shows over the empty list.
        waitUntil("an empty list", () -> find(BED) == null && dialog() != null);
        assertEquals(0, backend.beds().size());
        assertNull(main().selectedImatt);
        assertNull(main().macAddress);
        assertNull(AppUtils.getPreference("activ_bed", null, main()));
    }

    @Test
    public void editABed() throws Exception {
        twoBeds();
        click(row(R.id.list_camas, 0).findViewById(R.id.imatt_edit));   // only the active bed can be edited
        // Edit on an inactive bed opens nothing.
        assertNull(top(EditBedFragment.class));
        activate(BED);
        drawer(R.id.nav_my_beds);
        shown(BedsFragment.class);
        click(row(R.id.list_camas, 0).findViewById(R.id.imatt_edit));
        shown(EditBedFragment.class);
        // The edit screen shows the serial without colons and has f4 checked for BED.
        assertEquals("AABBCCDDEE01", ((TextView) view(R.id.txt_mac)).getText().toString());
        assertEquals(BED, ((TextView) view(R.id.imatt_name)).getText().toString());
        assertTrue(((RadioButton) view(R.id.f4)).isChecked());
        // An empty name is refused before anything is sent.
        type(R.id.imatt_name, "");
        click(R.id.button_aceptar);                       // a name is required
        alert(R.string.datos_obligatorios);
        type(R.id.imatt_name, "Big bed");
        // f2 is saved on the backend as mode 2.
        click(R.id.f2);
        click(R.id.button_aceptar);
        waitUntil("the bed saved", () -> find(str(R.string.cama_actualizada_perfil)) != null);
        JSONObject saved = bedNamed("Big bed");
        assertNotNull(saved);
        assertEquals("2", saved.getString("modo_funcionamiento"));
        // Declining the saved-bed follow-up leaves the drawer free to open My beds again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        drawer(R.id.nav_my_beds);
        waitUntil("the new name listed", () -> find("Big bed") != null && find(GUEST) != null);
    }

    /** In the bed search: the scanner reads this code and returns it as zxing does; the user accepts it. */
    private void scan(String code) {
        // Registers a camera with the Robolectric shadow so the scanner activity can start.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(R.id.scan_qr);
        Activity scanner = waitFor(CaptureActivity.class);
        // The scanner activity is finished with the same result intent zxing returns, carrying the
        // code and its format as extras.
        scanner.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
            .putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        scanner.finish();
        // The app must show the scanned code in a dialog before it is accepted.
        waitUntil("the code shown", () -> dialog() != null && texts().toString().contains(code));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The user with BED only, logged in; the bed stand-in moves to MAC2 (a bed not yet added). */
    private void oneBedAndANewOneInRange() throws Exception {
        // The user owns BED while the simulated bed sits at MAC2, so a search or scan finds a bed
        // not yet on the list; the helper ends on the bed search screen.
        seedBed(seedUser());
        bed.uninstall();
        bed = BedSim.install(MAC2);
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(BED) != null);
        alert(R.string.seleccione_cama_antes);
        click(R.id.button_new_imatt);
        shown(BedSearchFragment.class);
    }

    @Test
    public void addABedFoundByTheBluetoothSearch() throws Exception {
        // The catalogue knows MAC2 with width 180, so the new-bed screen checks that width and
        // locks it.
        backend.addCatalogBed(MAC2, "180");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network location provider is enabled before the search; a location is injected later
        // on the details screen.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        oneBedAndANewOneInRange();
        click(R.id.busqueda_auto);
        shown(DeviceListFragment.class);
        // Devices are listed by a label made of the mac resource, a colon, a space and the serial
        // without colons.
        String label = str(R.string.mac) + ": AABBCCDDEE02";
        waitUntil("the bed found", () -> find(label) != null);
        click(label);
        shown(NewBedFragment.class);                     // the width comes from the server and is locked
        RadioButton width = view(R.id.check_180);
        assertTrue(width.isChecked() && !width.isEnabled());
        click(R.id.f4);
        click(R.id.button_next);
        shown(NewBedDetailsFragment.class);
        // The location set here ends up on the bed, with longitude stored as coord_x and latitude
        // as coord_y.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        shadowOf(location).simulateLocation(here);
        idle();
        type(R.id.imatt_name, "Second bed");
        click(R.id.button_add_imatt);
        waitUntil("the bed added", () -> find(str(R.string.insert_imatt_ok_seguir)) != null);
        JSONObject added = bedNamed("Second bed");
        assertEquals("AABBCCDDEE02", added.getString("nro_serie"));
        // f4 is saved as mode 4, and the width comes from the catalogue.
        assertEquals("4", added.getString("modo_funcionamiento"));
        assertEquals("180", added.getString("anchura_colchon"));
        assertEquals("-3.7", added.getString("coord_x"));
        assertEquals("40.4", added.getString("coord_y"));
        answer(DialogInterface.BUTTON_NEGATIVE);         // not now: My beds, with the new bed active
        shown(BedsFragment.class);
        waitUntil("both beds", () -> find(BED) != null && find("Second bed") != null);
        // The new bed is second in the list and is marked active.
        assertTrue(!marked(0) && marked(1));
        assertEquals("AABBCCDDEE02", AppUtils.getPreference("activ_bed", null, main()));
    }

    @Test
    public void addABedByItsQrCode() throws Exception {
        // This time the width is 150; the scan gives the address in lower case with colons and
        // still matches the catalogue entry.
        backend.addCatalogBed(MAC2, "150");
        oneBedAndANewOneInRange();
        scan("aa:bb:cc:dd:ee:02");                       // the code as the label prints it
        shown(NewBedFragment.class);
        assertTrue(((RadioButton) view(R.id.check_150)).isChecked());
        click(R.id.f5);                                  // one sleeper on one side: which side
        click(R.id.button_next);
        shown(BedSideFragment.class);
        assertEquals("150", ((TextView) view(R.id.tv_medida)).getText().toString());
        click(R.id.derecho);
        click(R.id.button_next);
        shown(NewBedDetailsFragment.class);
        type(R.id.imatt_name, "Right bed");
        click(R.id.button_add_imatt);
        waitUntil("the bed added", () -> find(str(R.string.insert_imatt_ok_seguir)) != null);
        JSONObject added = bedNamed("Right bed");
        assertEquals("AABBCCDDEE02", added.getString("nro_serie"));
        // f5 followed by the right side is saved as mode 3.
        assertEquals("3", added.getString("modo_funcionamiento"));
        assertEquals("150", added.getString("anchura_colchon"));
        answer(DialogInterface.BUTTON_POSITIVE);         // configure it now: its side for a first profile
        shown(MattressSideFragment.class);
        // The side screen for the new bed only allows the right side chosen at registration, and
        // the bed is now active with its MAC set.
        assertTrue(!view(R.id.izquierdo).isEnabled() && view(R.id.derecho).isEnabled());
        assertEquals("150", ((TextView) view(R.id.tv_medida)).getText().toString());
        assertEquals("AABBCCDDEE02", main().macAddress);
    }

    /** Logged in with BED active; My profiles, new profile, this side, then this way of making it. */
    private void newProfile(int side, int way) throws Exception {
        // Stops right after choosing the way; each caller continues from the screen that choice
        // opens.
        loginWithBed();
        drawer(R.id.nav_my_profiles);
        shown(ProfileListFragment.class);
        click(R.id.button_new_perfil);
        shown(MattressSideFragment.class);
        click(side);
        click(R.id.button_next);
        shown(SimulationSelectFragment.class);
        click(way);
    }

    /** The body data form: 175 cm, 70 kg, 40 years, male, on his side (and build 4 when asked). */
    private void bodyData() {
        shown(NewProfileFragment.class);
        type(R.id.edit_fisica_altura, "175");
        type(R.id.edit_fisica_peso, "70");
        type(R.id.edit_fisica_edad, "40");
        click(R.id.segmented_fisica_sexo_hombre);
        click(R.id.segmented_fisica_posicion_lateral);
        // The build choice only shows for some inputs, so c4 is clicked only while its layout is
        // visible.
        if (view(R.id.layoutComplex).isShown()) click(R.id.c4);
        click(R.id.button_next);
    }

    /** On the recommendation: names it and saves it; returns the saved profile. */
    private JSONObject saveRecommended(String name) throws Exception {
        shown(ProfileFormFragment.class);
        type(R.id.tv_nombre_perfil, name);
        click(R.id.button_next);
        // The negative answer to the save dialog leads to the send screen, which must show the
        // name; the backend's stored profile is returned for checks.
        waitUntil("the profile saved", () -> find(str(R.string.perfil_guardado_recomendaciones)) != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shown(ProfileSendFragment.class);
        assertEquals(name, ((TextView) view(R.id.tv_nombre_perfil)).getText().toString());
        return profileNamed(name);
    }

    private JSONObject profileNamed(String name) throws Exception {
        // Returns the first backend profile with exactly this name, or null.
        for (JSONObject p : backend.profiles()) if (p.getString("nombre").equals(name)) return p;
        return null;
    }

    @Test
    public void newProfileRecommendedFromBodyData() throws Exception {
        newProfile(R.id.izquierdo, R.id.simulacion_virt);
        bodyData();
        // BMI 22.9: level 2; on the side, shoulders and hips softer; male, shoulders softer; build 4 neutral
        JSONObject saved = saveRecommended("Soft");
        assertEquals("22002122", saved.getString("presiones"));
        assertEquals("Lateral", saved.getString("posicion"));
        assertEquals("Male", saved.getString("sexo"));
        // The body-data flow stores height and weight as decimals (175.0), while the manual flow
        // stores them as typed (180).
        assertEquals("175.0", saved.getString("altura"));
        assertEquals("70.0", saved.getString("peso"));
        // A recommended profile stores funcion_ergonomica 0; the manual one stores 2.
        assertEquals("0", saved.getString("funcion_ergonomica"));
    }

    @Test
    public void newProfileByPhysicalCalibrationOnTheBed() throws Exception {
        newProfile(R.id.izquierdo, R.id.simulacion_fis);
        bodyData();
        shown(PhysicalCalibrationFragment.class);
        click(R.id.bttn_acept);                          // connect; the empty bed's pressures first
        waitUntil("asked to lie down", () -> find(str(R.string.tumbese_en_cama)) != null);
        // The tubes read 20 plus each rise, that is 24, 28, 32, 26, 22 and 20, against the
        // empty-bed reading taken first.
        int[] rise = {4, 8, 12, 6, 2, 0};                // the sleeper presses the left side's tubes
        for (int i = 0; i < 6; i++) bed.measure(i, 20 + rise[i]);
        bed.occupy(BedSim.LEFT, true);
        // With the side already occupied, the negative answer to the lie-down prompt goes on to
        // the measurement; calibrationWithoutTheBedOrTheSleeper shows it reports no presence
        // otherwise.
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The rises reach the server, which firms the hips and softens the legs: "22112111", not "22002122"
        JSONObject saved = saveRecommended("Measured");
        assertEquals("22112111", saved.getString("presiones"));
        // Each of the six rises appears twice in stringList, twelve entries in the tubes' order.
        assertEquals("[4, 4, 8, 8, 12, 12, 6, 6, 2, 2, 0, 0]", main().stringList.toString());
    }

    @Test
    public void newManualProfileAndEditIt() throws Exception {
        newProfile(R.id.derecho, R.id.linear_manual);
        answer(DialogInterface.BUTTON_POSITIVE);        // the manual warning
        shown(ManualProfileFragment.class);
        click(R.id.linear_arriba);                       // head tubes firmer, shoulder tubes softer
        click(R.id.linear_derecha);
        click(R.id.linear_abajo);
        click(R.id.button_next);
        // With its fields empty, the dialog stays open and shows its error text instead of saving.
        answer(DialogInterface.BUTTON_POSITIVE);        // name, height and weight are required
        assertEquals(str(R.string.datos_obligatorios), ((TextView) dialog().findViewById(R.id.profile_error)).getText().toString());
        ((TextView) dialog().findViewById(R.id.edit_nombre_perfil)).setText("Mine");
        ((TextView) dialog().findViewById(R.id.edit_altura)).setText("180");
        ((TextView) dialog().findViewById(R.id.edit_peso)).setText("80");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the profile saved", () -> find(str(R.string.perfil_guardado)) != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shown(ProfileSendFragment.class);
        JSONObject saved = profileNamed("Mine");
        // Twelve digits for a manual profile: after the three steps the first pair is at 3, the
        // next pair at 1 and the rest at 2.
        assertEquals("331122222222", saved.getString("presiones"));
        assertEquals("2", saved.getString("funcion_ergonomica"));
        assertEquals("180", saved.getString("altura"));
        assertEquals("80", saved.getString("peso"));
        assertEquals("Mine", ((TextView) view(R.id.tv_nombre_perfil)).getText().toString());

        drawer(R.id.nav_my_profiles);                    // edit it: My profiles, the profile, modify, manual change
        waitUntil("the profile listed", () -> find("Mine") != null && !main().isProgressVisible());
        click("Mine");
        // Modify, then save twice, leads to the manual change screen.
        click(R.id.button_modificar);
        click(R.id.button_guardar);
        click(R.id.button_guardar);
        shown(ManualProfileFragment.class);
        click(R.id.linear_derecha);                      // the lumbar tube (the 5th), firmer
        click(R.id.linear_derecha);
        click(R.id.linear_arriba);
        click(R.id.linear_arriba);
        click(R.id.button_next);
        waitUntil("the profile saved", () -> find(str(R.string.perfil_guardado)) != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shown(ProfileListFragment.class);
        // Only the fifth digit moves, from 2 to 4; the edit replaces the stored profile, so there
        // is still only one.
        assertEquals("331142222222", profileNamed("Mine").getString("presiones"));
        assertEquals(1, backend.profiles().size());
    }

    @Test
    public void sendTheProfileToASideAndRecordIt() throws Exception {
        newProfile(R.id.derecho, R.id.simulacion_virt);
        bodyData();
        // The profile's backend id is kept to match it against the assignment and the bed's
        // right-side profile.
        String id = saveRecommended("Right").getString("idPerfiles");
        click(R.id.enviar_perfil);                       // to the bed: weight and height, then the tubes
        waitUntil("the profile on the bed", () -> find(str(R.string.perfil_en_cama_ok)) != null);
        // The right side's 6 channels of "22002122" (2,0,2,1,2,2) for 70 kg at 175 cm: millibar, "1" as 6 s (0x80 | 6)
        assertArrayEquals(new int[] {18, 0, 23, 0x86, 23, 23}, bed.sideProfile(BedSim.RIGHT));
        // The calibration bytes are weight then height; 175 does not fit a signed byte and is
        // cast.
        assertArrayEquals(new byte[] {70, (byte) 175}, bed.calibration(BedSim.RIGHT));
        answer(DialogInterface.BUTTON_POSITIVE);         // then the server records it on that side
        waitUntil("the side recorded", () -> !backend.assignments().isEmpty() && !main().isProgressVisible());
        JSONObject assigned = backend.assignments().get(0);
        assertEquals(id, assigned.getString("idPerfiles"));
        // lecho is 2 for the right side, 1 for the left and 3 for the whole bed.
        assertEquals("2", assigned.getString("lecho"));
        assertEquals(id, backend.beds().get(0).getString("idPerfilDer"));
        assertEquals("Right", main().selectedImatt.getRightProfileName());
        shown(ProfileSendFragment.class);               // a two-person bed stays here for the other side
    }

    // ---- rules, branches and failure answers ---------------------------------------------------

    @Test
    public void myBedsServerFailures() throws Exception {
        int user = seedUser();
        login(USER, PASSWORD);                           // no bed yet: every visit loads the list
        alert(R.string.seleccione_cama_antes);
        seedBed(user);
        backend.addBed(user, GUEST, MAC2, "1", "135");
        // The first list load fails with 500, which shows an alert and lists no bed; the next
        // visit loads both beds.
        backend.failNext(500);
        drawer(R.id.nav_my_beds);
        alert(R.string.error_server_connection);
        assertNull(find(BED));
        drawer(R.id.nav_my_beds);
        waitUntil("both beds", () -> find(BED) != null && find(GUEST) != null);
        alert(R.string.seleccione_cama_antes);
        backend.failNext(404);                           // a refused delete keeps the bed
        click(row(R.id.list_camas, 1).findViewById(R.id.imatt_del));
        answer(DialogInterface.BUTTON_POSITIVE);
        alert(R.string.client_error);
        assertEquals(2, backend.beds().size());
        assertNotNull(find(GUEST));
        activate(BED);                                   // a name of spaces passes the app, not the server
        drawer(R.id.nav_my_beds);
        click(row(R.id.list_camas, 0).findViewById(R.id.imatt_edit));
        shown(EditBedFragment.class);
        type(R.id.imatt_name, "   ");
        click(R.id.button_aceptar);
        // The server refuses the blank name, and BED keeps its name.
        alert(R.string.problemas_insert_imatt);
        assertNotNull(bedNamed(BED));
    }


    /** My beds, add a bed. */
    private void addBed() {
        drawer(R.id.nav_my_beds);
        shown(BedsFragment.class);
        // The select-a-bed alert only appears while no bed is active, so it is only dismissed
        // then.
        if (main().selectedImatt == null) alert(R.string.seleccione_cama_antes);
        click(R.id.button_new_imatt);
        shown(BedSearchFragment.class);
    }

    @Test
    public void newBedSizeAndModeRules() throws Exception {
        oneBedAndANewOneInRange();
        scan("AABBCCDDEE09");                            // unknown to the factory: the user picks the width
        assertEquals(str(R.string.cama_no_existe), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        click(R.id.button_next);
        // Next with no width picked is refused.
        alert(R.string.datos_obligatorios);
        click(R.id.check_90);
        click(R.id.f4);
        click(R.id.button_next);
        alert(R.string.error_90);                        // 90 cm: one sleeper, whole bed only
        // The refusal keeps the flow on the new-bed screen.
        assertNull(top(NewBedDetailsFragment.class));
        // A catalogue entry with an empty width.
        backend.addCatalogBed(MAC2, "");
        addBed();
        scan("AABBCCDDEE02");                            // known without a width
        assertEquals(str(R.string.cama_existe_sin_medidas), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Without a catalogue width, the width choices stay open.
        assertTrue(view(R.id.check_150).isEnabled());
        backend.addCatalogBed(MAC2, "120");
        addBed();
        scan("AABBCCDDEE02");                            // 120 cm: one sleeper, whole bed, locked
        shown(NewBedFragment.class);
        assertTrue(((RadioButton) view(R.id.f1)).isChecked());
        assertTrue(!view(R.id.f1).isEnabled() && !view(R.id.f4).isEnabled() && !view(R.id.f5).isEnabled());
        click(R.id.button_next);
        shown(NewBedDetailsFragment.class);
        type(R.id.imatt_name, "Small bed");
        click(R.id.button_add_imatt);
        waitUntil("the bed added", () -> find(str(R.string.insert_imatt_ok_seguir)) != null);
        // The locked f1 choice is saved as mode 5.
        assertEquals("5", bedNamed("Small bed").getString("modo_funcionamiento"));
        answer(DialogInterface.BUTTON_POSITIVE);         // a single bed: its one side, straight on to the way
        shown(SimulationSelectFragment.class);
        // The single side is taken as izquierdo, with no side screen shown.
        assertEquals("izquierdo", main().selectedSide);
    }

    @Test
    public void bedSearchNeedsBluetoothAndACode() throws Exception {
        oneBedAndANewOneInRange();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Finishing the scanner with no result returns to MainActivity2 with no dialog.
        click(R.id.scan_qr);                             // the scan given up: nothing happens
        waitFor(CaptureActivity.class).finish();
        waitFor(MainActivity2.class);
        assertNull(dialog());
        shown(BedSearchFragment.class);
        // With the adapter disabled, the search sends ACTION_REQUEST_ENABLE, read from outside's
        // last entry; its result is delivered by hand through the activity shadow.
        ShadowBluetoothAdapter radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
        radio.setEnabled(false);                         // Bluetooth off: the system asks to turn it on
        click(R.id.busqueda_auto);
        Intent ask = outside.get(outside.size() - 1);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(main()).receiveResult(ask, Activity.RESULT_CANCELED, null);
        alert(R.string.message_needed_blutooth);         // refused: told why it is needed
        assertNull(top(DeviceListFragment.class));
        // The second request gets RESULT_OK after the adapter is enabled, so the search opens and
        // finds MAC2.
        click(R.id.busqueda_auto);
        radio.setEnabled(true);                          // accepted: the search starts
        shadowOf(main()).receiveResult(outside.get(outside.size() - 1), Activity.RESULT_OK, null);
        shown(DeviceListFragment.class);
        waitUntil("the bed found", () -> find(str(R.string.mac) + ": AABBCCDDEE02") != null);
    }

    @Test
    public void newBedRegistrationRules() throws Exception {
        oneBedAndANewOneInRange();
        scan("AABBCCDD");                                // a code that is no serial: refused before sending
        alert(R.string.cama_no_existe);
        click(R.id.check_180);
        click(R.id.f4);
        click(R.id.button_next);
        shown(NewBedDetailsFragment.class);
        click(R.id.button_add_imatt);                    // the name is required
        alert(R.string.datos_obligatorios);
        type(R.id.imatt_name, "Odd bed");
        click(R.id.button_add_imatt);
        // The bad serial is only refused at the add step, after width, mode and name pass.
        alert(R.string.num_serie_incorrecto);
        addBed();
        scan("aabbccddee01");                            // the user's own bed again: the server refuses it
        shown(NewBedFragment.class);
        // The lower-case serial still matches BED's catalogue width of 180.
        assertTrue(((RadioButton) view(R.id.check_180)).isChecked());
        click(R.id.f4);
        click(R.id.button_next);
        shown(NewBedDetailsFragment.class);
        type(R.id.imatt_name, "Same bed");
        click(R.id.button_add_imatt);
        alert(R.string.problemas_insert_imatt);
        // The refused add leaves the backend with one bed and no bed active.
        assertEquals(1, backend.beds().size());
        assertNull(main().selectedImatt);                // a refused bed does not become the active one
    }

    @Test
    public void newProfileFormChecks() throws Exception {
        loginWithBed();
        // A profile named Soft already exists, so reusing that name is refused later.
        backend.addProfile(backend.users().get(0).getInt("idUsuario"), "Soft", "0", "22222222");
        drawer(R.id.nav_my_profiles);
        shown(ProfileListFragment.class);
        click(R.id.button_new_perfil);
        shown(MattressSideFragment.class);
        click(R.id.button_next);                         // a side is required
        alert(R.string.datos_obligatorios);
        click(R.id.izquierdo);
        click(R.id.button_next);
        click(R.id.simulacion_virt);
        shown(NewProfileFragment.class);
        click(R.id.button_next);                         // the body data are required
        alert(R.string.datos_obligatorios);
        type(R.id.edit_fisica_altura, "175");
        type(R.id.edit_fisica_peso, "70");
        type(R.id.edit_fisica_edad, "40");
        click(R.id.segmented_fisica_sexo_hombre);
        click(R.id.segmented_fisica_posicion_lateral);
        click(R.id.button_next);                         // and so is a build, among those the BMI allows
        alert(R.string.datos_obligatorios);
        // Worked: 70 / 1.75² = 22.857, and the shown BMI starts with 22.85.
        assertTrue(((TextView) view(R.id.edit_fisica_imc)).getText().toString().startsWith("22.85"));
        int[] builds = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8};
        // For this BMI only builds 3 to 5 (indexes 2 to 4) are enabled.
        for (int i = 0; i < 8; i++) assertEquals("build " + (i + 1), i >= 2 && i <= 4, view(builds[i]).isEnabled());
        click(R.id.c4);
        backend.failNext(500);                           // no recommendation: nothing to save
        click(R.id.button_next);
        // The form still opens after the 500, but saving with no recommendation gives the
        // data-process error.
        shown(ProfileFormFragment.class);
        alert(R.string.error_server_connection);
        type(R.id.tv_nombre_perfil, "Empty");
        click(R.id.button_next);
        alert(R.string.error_data_process);
        // Going back and then forward fetches a recommendation again, now that the backend
        // answers.
        back();
        shown(NewProfileFragment.class);
        click(R.id.button_next);
        shown(ProfileFormFragment.class);
        click(R.id.button_next);                         // a name is required, and a new one
        alert(R.string.datos_obligatorios);
        type(R.id.tv_nombre_perfil, "Soft");
        click(R.id.button_next);
        // Soft is refused as a duplicate, and the backend still holds one profile.
        alert(R.string.perfil_con_ese_nombre);
        assertEquals(1, backend.profiles().size());
        saveRecommended("Softer");
    }

    @Test
    public void newProfileInFeetAndInches() throws Exception {
        newProfile(R.id.izquierdo, R.id.simulacion_fis);
        // The test goes back to the way choice to store imperial before the form opens, so the
        // form asks for feet and inches.
        back();                                          // again, in feet and inches
        AppUtils.saveBoolean("sistema_metrico", false, main());
        click(R.id.simulacion_fis);
        shown(NewProfileFragment.class);
        // Feet go in the first field; inches go in edit_fisica_altura2, which is required as well.
        type(R.id.edit_fisica_altura, "5");
        type(R.id.edit_fisica_peso, "150");
        type(R.id.edit_fisica_edad, "40");
        click(R.id.segmented_fisica_sexo_hombre);
        click(R.id.segmented_fisica_posicion_lateral);
        click(R.id.button_next);                         // the inches are required too
        alert(R.string.datos_obligatorios);
        type(R.id.edit_fisica_altura2, "9");
        click(R.id.button_next);
        shown(PhysicalCalibrationFragment.class);
    }

    @Test
    public void calibrationWithoutTheBedOrTheSleeper() throws Exception {
        newProfile(R.id.izquierdo, R.id.simulacion_fis);
        bodyData();
        shown(PhysicalCalibrationFragment.class);
        bed.uninstall();                                 // the bed is out of range
        click(R.id.bttn_acept);
        alert(R.string.imposible_conectar);
        // A failed connection shows exactly one alert.
        assertNull("one alert", dialog());
        bed = BedSim.install(MAC);                       // in range, but nobody lies down
        click(R.id.bttn_acept);
        waitUntil("asked to lie down", () -> find(str(R.string.tumbese_en_cama)) != null);
        // With nobody on the bed, the negative answer to the lie-down prompt ends in no presence
        // detected.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("nobody detected", () -> find(str(R.string.no_presence_detected)) != null);
        bed.occupy(BedSim.LEFT, true);                   // try again: now someone lies on the left side
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(ProfileFormFragment.class);
        back();                                          // measure again: a new empty-bed reading first
        shown(PhysicalCalibrationFragment.class);
        bed.occupy(BedSim.LEFT, false);
        click(R.id.bttn_acept);
        waitUntil("asked to lie down", () -> find(str(R.string.tumbese_en_cama)) != null);
        bed.occupy(BedSim.LEFT, true);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shown(ProfileFormFragment.class);
        back();
        shown(PhysicalCalibrationFragment.class);
        bed.firmwareVersion(100);                        // firmware 1.1.100 no longer talks to this app
        click(R.id.bttn_acept);
        waitUntil("the firmware refused", () -> find(str(R.string.mssg_not_posible_bed_comm)) != null);
        // The refused version is still stored: 1.1.100 as 11100.
        assertEquals(11100, AppUtils.getIntPreference("Installed_Firmware_Version", 0, main()));
    }

    @Test
    public void sendFailuresOfTheBedAndTheServer() throws Exception {
        newProfile(R.id.izquierdo, R.id.simulacion_virt);
        bodyData();
        saveRecommended("Left");
        bed.uninstall();                                 // the bed is out of range
        click(R.id.enviar_perfil);
        // The user leaves the app while the send runs; the alert must still show on return, and
        // pendingFlag must be false.
        leaveAndReturn();                                // the user leaves the app meanwhile
        alert(R.string.imposibleConectar);
        assertTrue(!main().pendingFlag);
        bed = BedSim.install(MAC);                       // in range, but every link drops: five tries, then ask
        bed.dropLinks(true);
        click(R.id.enviar_perfil);
        waitUntil("asked to retry", () -> find(str(R.string.reintentar)) != null);
        assertEquals(str(R.string.imposible_conectar), alert());
        bed.dropLinks(false);
        backend.failNext(500);                           // the retry reaches the bed, not the server
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the profile on the bed", () -> find(str(R.string.perfil_en_cama_ok)) != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        alert(R.string.error_server_connection);
        // The bed has the profile, but no assignment was recorded.
        assertTrue(backend.assignments().isEmpty());
        assertEquals(23, bed.sideProfile(BedSim.LEFT)[2]);      // "2" on the 3rd channel, as on the right side
        click(R.id.enviar_perfil);                       // send again: recorded now
        waitUntil("the profile on the bed", () -> find(str(R.string.perfil_en_cama_ok)) != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the side recorded", () -> backend.assignments().size() == 1 && !main().isProgressVisible());
        // The left side is recorded as lecho 1.
        assertEquals("1", backend.assignments().get(0).getString("lecho"));
        assertTrue(!main().pendingFlag);
        click(R.id.continuar_conf);                      // a two-person bed: on to the other side
        shown(MattressSideFragment.class);
    }

    @Test
    public void sendAProfileToTheWholeBedOfOneSleeper() throws Exception {
        // The user owns only GUEST; the simulated bed moves to MAC2, and GUEST is made active.
        int user = seedUser();
        backend.addBed(user, GUEST, MAC2, "1", "135");
        bed.uninstall();
        bed = BedSim.install(MAC2);
        login(USER, PASSWORD);
        waitUntil("the bed list", () -> find(GUEST) != null);
        alert(R.string.seleccione_cama_antes);
        activate(GUEST);
        drawer(R.id.nav_my_profiles);
        shown(ProfileListFragment.class);
        click(R.id.button_new_perfil);
        shown(MattressSideFragment.class);               // one sleeper on the whole bed: no side to pick
        assertTrue(!view(R.id.izquierdo).isEnabled() && !view(R.id.derecho).isEnabled());
        click(R.id.button_next);
        click(R.id.linear_manual);
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(ManualProfileFragment.class);
        click(R.id.button_next);
        ((TextView) dialog().findViewById(R.id.edit_nombre_perfil)).setText("Whole");
        ((TextView) dialog().findViewById(R.id.edit_altura)).setText("180");
        ((TextView) dialog().findViewById(R.id.edit_peso)).setText("80");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the profile saved", () -> find(str(R.string.perfil_guardado)) != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        shown(ProfileSendFragment.class);
        // The whole bed has no other side, so Continue is disabled.
        assertTrue(!view(R.id.continuar_conf).isEnabled());
        click(R.id.enviar_perfil);
        waitUntil("the profile on the bed", () -> find(str(R.string.perfil_en_cama_ok)) != null);
        // "2" everywhere, both sides, one person on two sides; the body factor halved for one sleeper
        assertEquals(0xBF, bed.mode());
        assertArrayEquals(new int[] {10, 10, 12, 12, 12, 12}, bed.sideProfile(BedSim.LEFT));
        assertArrayEquals(new int[] {10, 10, 12, 12, 12, 12}, bed.sideProfile(BedSim.RIGHT));
        assertArrayEquals(new byte[] {80, (byte) 180}, bed.calibration(BedSim.LEFT));
        assertArrayEquals(new byte[] {80, (byte) 180}, bed.calibration(BedSim.RIGHT));
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(ProfileListFragment.class);                // recorded on both sides, back to My profiles
        // lecho 3 records both sides, and the bed's left and right profile ids are equal.
        assertEquals("3", backend.assignments().get(0).getString("lecho"));
        JSONObject guest = backend.beds().get(0);
        assertEquals(guest.getString("idPerfilIzq"), guest.getString("idPerfilDer"));
        assertEquals("Whole", guest.getString("nombrePerfilIzq"));
    }
}
