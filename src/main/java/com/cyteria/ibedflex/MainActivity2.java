/*
 * Hosts the main drawer screen, swapping fragment screens into R.id.container and keeping public
 * fields and lists that hold state across those screens (bed, profile, side, session and
 * connection data). onCreate reads the intent extras, wires the toolbar, drawer and progress
 * overlay, then selects a drawer item through onNavigationItemSelected, which empties the back
 * stack and opens a root fragment. Screens move forward through openFragment, openFragmentWithArgs
 * and showFragment, and toggle the overlay, drawer lock and toolbar through the helper methods.
 * onBackPressed picks exit, pop or a jump to a drawer item from the type and tag of the top
 * fragment. Permission results are passed on to the last fragment when it is one of the listed
 * types.
 */
package com.cyteria.ibedflex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.DeviceConnector;

import android.support.v4.content.ContextCompat;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.bed.BedSearchFragment;
import com.cyteria.ibedflex.bed.NewBedDetailsFragment;
import com.cyteria.ibedflex.bed.BedsFragment;
import com.cyteria.ibedflex.bed2.MattressSideFragment;
import com.cyteria.ibedflex.bed2.PhysicalCalibrationFragment;
import com.cyteria.ibedflex.bed2.ProfileSendFragment;
import com.cyteria.ibedflex.bedconnect.CheckStatusFragment;
import com.cyteria.ibedflex.connect.BluetoothConnectFragment;
import com.cyteria.ibedflex.connect.SettingsFragment;
import com.cyteria.ibedflex.connect.SettingsFragment2;
import com.cyteria.ibedflex.device.HipnogramaFragment;
import com.cyteria.ibedflex.device.ReportFragment;
import com.cyteria.ibedflex.device.SleepSummaryFragment;
import com.cyteria.ibedflex.entities.EmptyEntity;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.entities.Profile;
import com.cyteria.ibedflex.entities.Session;
import com.cyteria.ibedflex.profile.ProfileListFragment;
import com.cyteria.ibedflex.profile.SideSelectionFragment;
import com.cyteria.ibedflex.help.HelpOptionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the drawer's item listener, registered in onCreate, and receives permission results,
 * which it passes on to fragments in onRequestPermissionsResult.
 */
public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback
{
    //region Fields And Variables

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public String mattressWidth;
    public String bedMode;
    public String selectedSide;
    public String profileMode;
    public String editingProfile;
    public String cancelToProfileList;
    public String editedProfileName;
    public String profileId;
    public String profileName;
    public String profileWeight;
    public String profileHeight;
    public String twelfthText;
    public String thirteenthText;
    public String fourteenthText;
    public String fifteenthText;
    public String sixteenthText;
    public String leftPressures;
    public String eighteenthText;
    public String rightPressures;
    /**
     * Set to "SI" in onCreate before any screen is shown.
     */
    public String confirmationAnswer;
    // The profiles' weight, height and sex per side, written and read by Check status.
    public String leftWeight, leftHeight, leftSex, rightWeight, rightHeight, rightSex;
    /**
     * Progress overlay. Its visibility is what isProgressVisible reports, and onBackPressed
     * ignores the back key while it is shown.
     */
    private LinearLayout progressLayout;
    private LinearLayout rootLayout;
    private TextView progressMessage;
    private String maskPlaceholder = "***** MMM *****";
    private Toolbar toolbar;
    /**
     * Found from R.id.drawer_layout, the same view as mainDrawer. setBackArrowVisible and
     * setHomeMode lock this field, while setDrawerLocked locks mainDrawer.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    DrawerLayout mainDrawer;
    private TextView titleText;
    private ImageView arrowButton;
    private ImageView shareButton;
    /**
     * When true, onBackPressed does nothing on any screen other than the exit screens.
     */
    public boolean navigationLocked;
    /**
     * Read by onBackPressed for the "OpcionesPerfilFragment" and "SeleccionLadoFragment" tags.
     * When true, back is swallowed on those screens.
     */
    public boolean pendingFlag;
    /**
     * Time in milliseconds of the last back press on an exit screen. onCreate sets it to 0, so the
     * first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Taken from the "MAC_device" extra. While it is null, the profiles, reports and check status
     * items fall back to the beds item.
     */
    public String macAddress;
    public Imatt selectedImatt = null;
    public Imatt alternateImatt = null;
    /**
     * Replaced with a new instance on every back press that gets past the progress check.
     */
    public DeviceConnector deviceConnector;
    /**
     * Only written by setNaFlag and only read by isNaFlag.
     */
    private boolean naFlag = false;
    public Session selectedSession = null;
    public String deviceName;

    public Profile currentEntity;
    public EmptyEntity selectedProfile = null;
    public ArrayList<Session> sessionList = new ArrayList<>();
    public ArrayList<EmptyEntity> profileList = new ArrayList<>();
    public ArrayList<Integer> selectedIndexes = new ArrayList<>();
    public ArrayList<Profile> entityList = new ArrayList<>();
    public String searchText = "";
    public ArrayList<String> stringList = new ArrayList<>();
    public ArrayList<Imatt> imattList = new ArrayList<>();

    //endregion Fields And Variables

    //region Methods

    // Toolbar title for a fragment, looked up by its tag; null when the tag is unknown
    private String fragmentTitle(Fragment fragment)
    {
        // Tags are tested in order and the first match wins. For example, a fragment tagged
        // "SeleccionLadoFragment" gets R.string.perfil. An unknown tag leaves null, and
        // onBackPressed then keeps the current title and arrow.
        String title = null;
        if (fragment.getTag().equals("FaqsFragment"))
            title = getString(R.string.faqs);
        else if (fragment.getTag().equals("InfocambioManualFragment"))
            title = getString(R.string.profile);
        else if (fragment.getTag().equals("InicioCalibracionFisicaFragment"))
            title = getString(R.string.nuevo_perfil);
        else if (fragment.getTag().equals("LadoCamaFragment"))
            title = getString(R.string.mattress_disposition);
        else if (fragment.getTag().equals("LeyendaFragment"))
            title = getString(R.string.informacion);
        else if (fragment.getTag().equals("ListadoPerfilesFragment"))
            title = getString(R.string.mis_perfiles);
        else if (fragment.getTag().equals("ManualFragment"))
            title = getString(R.string.conf_manual);
        else if (fragment.getTag().equals("MedidaNuevaCamaFragment") ||
                fragment.getTag().equals("NuevaCamaFragment"))
            title = getString(R.string.nueva_cama);
        else if (fragment.getTag().equals("MisDatosFragment"))
            title = getString(R.string.mis_datos);
        else if (fragment.getTag().equals("ModificarPerfilFragment"))
            title = getString(R.string.perfil);
        else if (fragment.getTag().equals("OpcionesPerfilFragment"))
            title = getString(R.string.nuevo_perfil);
        else if (fragment.getTag().equals("PersonalSettingsFragment"))
            title = getString(R.string.ajustes);
        else if (fragment.getTag().equals("ResultPerfilFragment"))
            title = getString(R.string.nuevo_perfil);
        else if (fragment.getTag().equals(BedSearchFragment.FRAGMENT_TAG))
            title = getString(R.string.nueva_cama);
        else if (fragment.getTag().equals("SeleccionLadoFragment"))
            title = getString(R.string.perfil);
        else if (fragment.getTag().equals("SeleccionLechoFragment"))
            title = getString(R.string.mattress_disposition);
        else if (fragment.getTag().equals("SeleccionSimulacionFragment"))
            title = getString(R.string.nuevo_perfil);
        else if (fragment.getTag().equals("DetallePerfilFragment"))
            title = getString(R.string.perfil);
        else if (fragment.getTag().equals("DetenerSesionFragment"))
            title = getString(R.string.detener_sesion);
        else if (fragment.getTag().equals("BuscarCamasFragment"))
            title = getString(R.string.buscar_camas);
        else if (fragment.getTag().equals("EditarCamaFragment"))
            title = getString(R.string.editar_cama);
        else if (fragment.getTag().equals("MisCamasHomeFragment"))
            title = getString(R.string.mis_camas);
        else if (fragment.getTag().equals("ListadoPerfilesFragment"))
            title = getString(R.string.mis_perfiles);
        else if (fragment.getTag().equals("ResumenSimpleFragment"))
            title = getString(R.string.calidad_sueno);
        else if (fragment.getTag().equals("CheckStatusFragment"))
            title = getString(R.string.check_status);
        else if (fragment.getTag().equals("OpcionesAyudaFragment"))
            title = getString(R.string.ayuda_cont);
        else if (fragment.getTag().equals("PersonalSettingsFragment"))
            title = getString(R.string.ajustes);
        else if (fragment.getTag().equals("AjustesFragment"))
            title = getString(R.string.version);
        else if (fragment.getTag().equals("ContactaFragment"))
            title = getString(R.string.contacta);
        return title;
    }

    /**
     * With isAdd true, the transaction is recorded under tag, so a later back press or
     * popBackStack restores the replaced fragment. With isAdd false, the old fragment is replaced
     * and cannot be returned to by back.
     */
    public void showFragment(Fragment fragment, String tag,
                             boolean isAdd, int containerView)
    {
        FragmentTransaction transaction;
        if (isAdd == true)
        {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerView, fragment, tag);
            transaction.addToBackStack(tag);
        }
        else
        {

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerView, fragment, tag);
        }

        // commitAllowingStateLoss does not throw when called after the activity state is saved.
        // The change may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void openFragment(final String fragmentClass, final String tag,
                             boolean isAdd, final int containerView)
    {
        // Fragment.instantiate builds the fragment by reflection from the class name, so the class
        // needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(this, fragmentClass);
        showFragment(fragment, tag, isAdd, containerView);
    }

    public void openFragmentWithArgs(final String fragmentClass, final String tag,
                                     boolean isAdd, final int containerView, Bundle b)
    {
        Fragment fragment = Fragment.instantiate(this, fragmentClass);
        // The arguments are attached before the transaction, so the fragment can read them through
        // getArguments once it is created.
        fragment.setArguments(b);
        showFragment(fragment, tag, isAdd, containerView);
    }

    /**
     * Locks the drawer closed and also makes the whole window ignore touches. A call with false is
     * needed to restore input. FLAG_NOT_TOUCHABLE is shared with setProgressVisible, so hiding the
     * progress overlay also re-enables touches that this method blocked, and the reverse holds
     * too.
     */
    public void setDrawerLocked(boolean locked)
    {
        if (locked)
        {
            mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        else
        {
            mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void setProgressVisible(boolean visible, String message)
    {
        // The root background is reset on every call, whether the overlay is being shown or
        // hidden.
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground3));
        if (visible)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressMessage.setText(message);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.GONE);
            // The message is emptied on hide, so the next show only displays the text passed in.
            progressMessage.setText("");
        }
    }

    /**
     * Every selection first queues a pop of the whole back stack, hides the share and arrow
     * buttons, and gives profileList and sessionList new empty lists. Holders of the old list
     * references keep the old contents. Unknown ids only close the drawer. Every path returns
     * true, including the fallback.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        boolean selectItem = false;
        String tag = "";
        String fragmentClass = "";
        int id = item.getItemId();
        clearBackStack();
        shareButton.setVisibility(View.GONE);
        arrowButton.setVisibility(View.GONE);
        profileList = new ArrayList<>();
        sessionList = new ArrayList<>();
        if (id == R.id.nav_my_beds)
        {
            titleText.setText(R.string.mis_camas);
            // Menu indexes are fixed in this method: 0 beds, 1 profiles, 2 reports, 3 check
            // status. The drawer menu order must match them.
            navigationView.getMenu().getItem(0).setChecked(true);
            fragmentClass = BedsFragment.class.getName();
            tag = "MisCamasHomeFragment";
            openFragment(fragmentClass, tag, false, R.id.container);
            selectItem = true;
        }
        else if (id == R.id.nav_my_profiles)
        {
            // Profiles, reports and check status all need macAddress. Without it, the selection is
            // redirected to item 0.
            if (macAddress != null)
            {
                setToolbarTitle(getString(R.string.mis_perfiles));
                navigationView.getMenu().getItem(1).setChecked(true);

                fragmentClass = ProfileListFragment.class.getName();
                tag = "ListadoPerfilesFragment";
                openFragment(fragmentClass, tag, false, R.id.container);
                selectItem = true;
            }
            else
            {
                uncheckNavItems();
                // The recursive call goes to item 0 (my beds). That branch does not test
                // macAddress, so the recursion stops after one level.
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }
        else if (id == R.id.nav_quality_reports)
        {
            if (macAddress != null)
            {
                // Reports is the only root screen that shows the share button. The other branches
                // leave it hidden from the reset above.
                shareButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.calidad_sueno);
                navigationView.getMenu().getItem(2).setChecked(true);
                fragmentClass = SleepSummaryFragment.class.getName();
                tag = "ResumenSimpleFragment";

                openFragment(fragmentClass, tag, false, R.id.container);
                selectItem = true;
            }
            else
            {
                uncheckNavItems();
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }
        else if (id == R.id.nav_check_status)
        {
            if (macAddress != null)
            {
                titleText.setText(R.string.check_status);
                navigationView.getMenu().getItem(3).setChecked(true);
                fragmentClass = CheckStatusFragment.class.getName();
                tag = "CheckStatusFragment";
                openFragment(fragmentClass, tag, false, R.id.container);
                selectItem = true;
            }
            else
            {
                uncheckNavItems();
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }
        else if (id == R.id.nav_help)
        {
            // Help and settings do not mark a drawer item as checked, so the previous check mark
            // stays.
            titleText.setText(R.string.ayuda_cont);
            fragmentClass = HelpOptionsFragment.class.getName();
            tag = "OpcionesAyudaFragment";
            openFragment(fragmentClass, tag, false, R.id.container);
            selectItem = true;
        }
        else if (id == R.id.nav_settings)
        {
            titleText.setText(R.string.ajustes);
            fragmentClass = SettingsFragment.class.getName();
            tag = "PersonalSettingsFragment";
            openFragment(fragmentClass, tag, false, R.id.container);
            selectItem = true;
        }
        else
        {
            selectItem = true;
        }

        // Looked up again by id; this is the same DrawerLayout as drawerLayout and mainDrawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return selectItem;
    }

    /**
     * Showing the back arrow locks the drawer closed and hides the hamburger indicator, so the
     * arrow is the only navigation control. Unlike setHomeMode, the share button is left
     * unchanged.
     */
    public void setBackArrowVisible(boolean visible)
    {
        if (visible)
        {
            arrowButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        else
        {
            arrowButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Runs the full selection logic, including the back stack clear and the macAddress fallback,
     * so it can land on a different item than the one requested.
     */
    public void selectNavItem(int position)
    {
        onNavigationItemSelected(navigationView.getMenu().getItem(position));
    }

    /**
     * Home mode shows the drawer toggle and share button. Otherwise the drawer is locked and the
     * back arrow is shown.
     */
    public void setHomeMode(boolean home)
    {
        if (home == true)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            arrowButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            arrowButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        }
    }

    public void setNaFlag(boolean active)
    {
        naFlag = active;
    }

    public void setToolbarTitle(String title)
    {
        titleText.setText(title);
    }

    /**
     * Popping to the id of the first entry, inclusive, removes every back stack entry in one call.
     * The pop is queued rather than run at once, and transactions committed afterwards run after
     * it.
     */
    public void clearBackStack()
    {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            int id = fm.getBackStackEntryAt(0).getId();
            fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void logout()
    {
        SharedPreferences sharedPref = getSharedPreferences("ibedflex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes the cleared "ibedflex" preferences at once, before the splash screen
        // starts and reads them.
        editor.clear().commit();

        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        // Finishing this activity keeps the back key from returning to it after logout.
        finish();
    }

    public boolean isProgressVisible()
    {
        return progressLayout.getVisibility() == View.VISIBLE;
    }

    // Names the screens also use (connect/SettingsFragment2, device/ReportFragment, bed2/ManualProfileFragment).
    public boolean isLoadingVisible() { return isProgressVisible(); }
    public void showLoading(boolean visible, String message) { setProgressVisible(visible, message); }
    public void setTitleText(String title) { setToolbarTitle(title); }
    // Names bed2/ and profile/ use.
    public boolean isProgressShowing() { return isProgressVisible(); }
    public void showProgress(boolean visible, String message) { setProgressVisible(visible, message); }
    public void showPage(int position) { selectNavItem(position); }
    public void replaceFragment(String fragmentClass, String tag, boolean isAdd, int containerView) { openFragment(fragmentClass, tag, isAdd, containerView); }

    public boolean isNaFlag()
    {
        return naFlag;
    }

    /**
     * Order matters: the progress check comes first, then the connector reset, then the drawer,
     * and only then the fragment-specific handling.
     */
    @Override
    public void onBackPressed()
    {
        if (isProgressVisible())
            return;

        // The running scan (bed search, profile send) is stopped before its connector is replaced.
        if (deviceConnector != null) deviceConnector.disconnect();
        // The connector is replaced even when the press only closes the drawer or triggers the
        // exit toast.
        deviceConnector = new DeviceConnector(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // Exit screens are the sleep summary, or the beds list when no device address is known
            // and it is the only fragment. Exit needs two presses within 2000 ms. For example, a
            // first press at 10000 stores 10000. A second press at 11500 passes 12000 > 11500 and
            // finishes, while one at 12500 shows the toast again.
            if (lastFragment instanceof SleepSummaryFragment || (macAddress == null && (lastFragment instanceof BedsFragment) &&
                    getSupportFragmentManager().getFragments().size() == 1))
            {
                if ((lastBackPressTime + 2000) > System.currentTimeMillis())
                {
                    super.onBackPressed();
                    return;
                }
                else
                {
                    Toast.makeText(this, getString(R.string.message_press_back_again), Toast.LENGTH_SHORT).show();
                }
                // Also reached after the toast, so a slow second press starts a new 2000 ms
                // window.
                lastBackPressTime = System.currentTimeMillis();
            }
            else if (!navigationLocked)
            {
                // Restores the reports title and home mode, then falls through to
                // super.onBackPressed, which pops the report's back stack entry.
                if (lastFragment instanceof ReportFragment)
                {
                    titleText.setText(R.string.calidad_sueno);
                    setHomeMode(true);
                }
                else if (lastFragment instanceof MattressSideFragment && getSupportFragmentManager().getFragments().size() == 1)
                {
                    selectNavItem(0);
                    return;
                }
                else if (lastFragment instanceof HipnogramaFragment)
                {
                    titleText.setText(R.string.calidad_sueno);
                    setBackArrowVisible(false);
                }
                else
                {
                    // This counts the fragments the manager holds, not back stack entries. The
                    // last fragment in that list is treated as the current screen.
                    int backStackCount = getSupportFragmentManager().getFragments().size();
                    int lastFragmentIndex = getSupportFragmentManager().getFragments().size() - 1;
                    String fragmentTitle;
                    if (getSupportFragmentManager().getFragments().get(lastFragmentIndex).getTag().equals("OpcionesPerfilFragment"))
                    {
                        // Returns without popping. Unless pendingFlag is set, it reopens the
                        // profiles item, which also clears the back stack.
                        if (pendingFlag != true)
                            selectNavItem(1);
                        return;
                    }
                    else if (getSupportFragmentManager().getFragments().get(lastFragmentIndex).getTag().equals(
                            "SeleccionLadoFragment"))
                    {
                        if (pendingFlag == true)
                        {
                            return;
                        }
                        else
                        {
                            // The second-to-last fragment is the one shown after the pop, so its
                            // tag gives the title to restore.
                            fragmentTitle = fragmentTitle((Fragment) getSupportFragmentManager().getFragments().
                                    get(backStackCount - 2));
                            if (fragmentTitle != null)
                            {
                                setBackArrowVisible(false);
                                setToolbarTitle(fragmentTitle);
                            }
                        }
                    }
                    else
                    {
                        // With a single fragment left, back opens the reports item (index 2)
                        // instead of popping.
                        if (backStackCount == 0 || backStackCount == 1)
                        {
                            selectNavItem(2);
                            return;
                        }
                        else
                        {
                            // For example, with fragments [A, B, C] the count is 3 and the title
                            // comes from index 1 (B). The arrow is hidden and the title set only
                            // when fragmentTitle finds B's tag.
                            fragmentTitle = fragmentTitle((Fragment) getSupportFragmentManager().getFragments().
                                    get(backStackCount - 2));
                            if (fragmentTitle != null)
                            {
                                setBackArrowVisible(false);
                                setToolbarTitle(fragmentTitle);
                            }
                        }
                    }
                    // Pops here and returns, so super.onBackPressed does not pop a second entry.
                    getSupportFragmentManager().popBackStack();
                    return;
                }
                // super.onBackPressed pops the top back stack entry, or finishes the activity when
                // the stack is empty.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing "Menu position" extra yields -1, which is turned into 0 (my beds) below.
        int menu_position = intent.getIntExtra("Menu position", -1);
        selectedImatt = intent.getParcelableExtra("Select Imatts");
        macAddress = intent.getStringExtra("MAC_device");
        setContentView(R.layout.activity_main2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        toolbar.setBackgroundResource(R.color.colorBackground2);
        toolbar.setLayoutParams(params);
        toolbar.requestLayout();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Registering the toggle as a listener and syncing it keeps the hamburger icon in step
        // with the drawer's open state.
        drawerToggle.syncState();
        titleText = (TextView) findViewById(R.id.toolbar_title);
        shareButton = (ImageView) findViewById(R.id.toolbar_share);
        shareButton.setOnClickListener(new SummaryFragmentClickListener(this));
        arrowButton = (ImageView) findViewById(R.id.toolbar_arrow);
        arrowButton.setOnClickListener(new BackPressClickListener(this));
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mainDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView drawerImage = (ImageView) navigationView.
                getHeaderView(0).findViewById(R.id.imageView);
        drawerImage.setOnClickListener(new DrawerOpenClickListener(this));
        confirmationAnswer = "SI";
        progressLayout = (LinearLayout) findViewById(R.id.progressbarMainLayout2);
        // The overlay starts hidden, so isProgressVisible is false and back presses are handled
        // from the start.
        progressLayout.setVisibility(View.GONE);
        rootLayout = (LinearLayout) findViewById(R.id.rect);
        progressMessage = (TextView) findViewById(R.id.txtProgressMessage);
        progressMessage.setText("");
        progressMessage.setTextColor(ContextCompat.getColor(this, R.color.colorLineList));
        lastBackPressTime = 0;
        deviceConnector = new DeviceConnector(this);

        if (menu_position < 0)
        {
            menu_position = 0;
        }
        // The item is checked and then selected. The selection may still switch to item 0 when
        // macAddress is null.
        navigationView.getMenu().getItem(menu_position).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().getItem(menu_position));
    }
    //endregion Methods

    //region System Callbacks

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Results for requests made by this activity arrive here. Only the last fragment in the
     * manager's list gets them, and only if it is one of the listed types. An empty list or any
     * other type drops the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        int count = fragList.size();
        if (count > 0)
        {
            // The last fragment in getFragments is taken as the screen that made the request.
            Fragment f = fragList.get(count - 1);
            if (f instanceof SleepSummaryFragment ||
                    f instanceof BedsFragment ||
                    f instanceof BedSearchFragment ||
                    f instanceof NewBedDetailsFragment ||
                    f instanceof CheckStatusFragment
                    || f instanceof BluetoothConnectFragment ||
                    f instanceof ProfileListFragment ||
                    f instanceof SideSelectionFragment
                    || f instanceof SettingsFragment2 ||
                    f instanceof PhysicalCalibrationFragment ||
                    f instanceof ProfileSendFragment
                    )

                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Clears the check mark on every drawer item. It is used before falling back to item 0, so
     * only that item ends up checked.
     */
    public void uncheckNavItems()
    {
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++)
        {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    //endregion System Callbacks
}
