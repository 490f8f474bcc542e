package com.cyteria.ibedflex;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DeviceConnector;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Entry screen. It shows the splash, restores the stored user and bed, and routes to login, to the
 * main menu, or to the main screen with the stored bed selected. It also receives the result of
 * the device-list request.
 */
public class SplashActivity extends Activity implements ResultCallback {
    /**
     * Milliseconds the splash waits before continuing when a user is already stored.
     */
    private final int splashDelay=1500;

    private ArrayList<Imatt> devices = new ArrayList<>();
    private String storedUser;
    String macAddress;

    private Boolean loadingFlag;
    private int counter;
    private DeviceConnector loader;
    private int delay = splashDelay;
    private Activity activity;

    private LinearLayout progressLayout;
    private TextView progressMessage;
    private Imatt selectedDevice;
    /**
     * True while a route is under way (the splash delay, the bed lookup, or login). onStart runs
     * again before onActivityResult when login returns, and must not open a second login then.
     * An error of the bed lookup clears it, so that a touch can go on.
     */
    private boolean routed;

    /**
     * Registers the app's notification channel, only on API 26 and later. Running it on every
     * start does not duplicate a channel with the same id.
     */
    private void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(AppConstants.channelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManagers = context.getSystemService(NotificationManager.class);
            notificationManagers.createNotificationChannel(channel);
        }
    }

    @Override public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.splashscreen);
        loader = new DeviceConnector(this);
        loadingFlag = false;
        counter = 0;

        progressLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
        progressLayout.setVisibility(View.GONE);
        progressMessage = (TextView) findViewById(R.id.txtProgressMessage);

        // Check for a user and device stored in SharedPreferences
        storedUser = AppUtils.getStringPref("ibed_user", null, this);
        macAddress = AppUtils.getStringPref("activ_bed", null, this);

        // If there's an indication this is a newly installed app, clear SharedPreferences
        if (AppUtils.getBooleanPref("new_installation", true, this)) {
            // storedUser is dropped too, so onStart sends the user to login instead of using the
            // value read before the clear.
            getSharedPreferences("ibedflex", Activity.MODE_PRIVATE).edit().clear().commit();
            storedUser = null;
        }
        // Kept for callbacks that show alerts and start MainActivity2.
        activity = this;
        // Recreated while login was open: its result still comes to onActivityResult.
        routed = savedState != null;
    }

    @Override protected void onStart() {
        super.onStart();
        createNotificationChannel(getApplicationContext());
        if (routed) {
            return;
        }
        routed = true;

        if (storedUser != null) {

            // Continue after the splash delay
            new Handler().postDelayed(
                new SplashContinueRunnable(this),
                delay);

        } else { //There is no user logged in
            // With no stored user, login opens at once without waiting for the splash delay.
            goToLoginIfRunning();
        }
    }

    /**
     * Request code 1 is handled in onActivityResult.
     */
    private void goToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Skips launching login while the activity is already closing, for example after
     * openMainActivity has called finish().
     */
    private void goToLoginIfRunning() {
        if (isFinishing()) {
            return;
        }
        goToLogin();
    }

    /**
     * Touching the splash opens login at once, whether or not a user is stored.
     * It does so only while no route is under way, that is after an error of the bed lookup.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (routed) {
            return true;
        }
        routed = true;
        goToLoginIfRunning();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The progress layout is shown for every result, including ones the switch below ignores.
        progressLayout.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case 2222: //Result of the request to enable bluetooth
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (storedUser != null) {
                            // A stored bed address has to be confirmed against the server's device
                            // list before it is opened. Without one, the main menu opens directly.
                            if (macAddress != null && !macAddress.equals("")) {
                                fetchUserDevices();
                            } else {
                                openMainActivity();
                            }
                        } else { //There is no user logged in
                            goToLogin();
                        }
                        break;

                    default://The user has choosen NOT to enable bluetooth
                        // The dialog cannot be cancelled, so its button, which finishes the
                        // activity, is the only way out.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogCustomTheme);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.message_needed_blutooth);
                        builder.setIcon(R.drawable.icono_120);
                        builder.setNegativeButton(R.string.aceptar, new ExitAppDialogListener(this));
                        Dialog dialog=builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                }
                break;

            case 1: //The activity was called from Login Activity
                switch (resultCode) {
                    case Activity.RESULT_OK: //Successfully logged
                        // A "user id" of -1 from the login screen means exit. A missing extra
                        // reads as 0 and is treated as a user.
                        if ((intent.getIntExtra("user id", 0) != -1)) { //Save de user in the SharedPreferences
                            User newUser = new User(intent.getIntExtra("user id", 0), intent.getStringExtra("User name"), intent.getStringExtra("User password"));
                            // storedUser and macAddress are then re-read from the preferences
                            // User.save wrote, not taken from the intent.
                            User.save(newUser, this);
                            storedUser = AppUtils.getStringPref("ibed_user", null, this);
                            macAddress = AppUtils.getStringPref("activ_bed", null, this);

                            // As the user and device are set, we can now open the main display
                            if (storedUser != null) {
                                if (macAddress == null || macAddress.equals("")) openMainActivity();
                                else fetchUserDevices();
                            } else {
                                goToLogin();
                            }

                        } else {
                            finish(); //Exit the app
                        }
                        break;

                    default:
                        // Login went on to the main screen itself (a user was already stored).
                        finish();
                        break;
                }
                break;

            default:
                break;
        }
    }

    // Function to fetch the devices that belong to the authenticated user
    final void fetchUserDevices() {
        try {
            setLoading(true, getString(R.string.cargando));

            User currentUser = User.load(this.getApplicationContext());
            JSONObject getDevices = new JSONObject();
            // The request body is {"usuario": <id of the stored user>}.
            getDevices.put("usuario", currentUser.getId());

            ServerRequestTask requestDevices = new ServerRequestTask(getApplicationContext(), "getimattsuser", getDevices.toString());
            requestDevices.setListener(this);
            requestDevices.execute();
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false, null);
        }
    }

    /**
     * The MAC comparison is exact, so the stored address must use the server's format. With no
     * match, or an empty list, the stored bed is forgotten and the main menu opens.
     */
    public void openMatchingDevice() {

        //search within the list if there is a record that match with the macAddress
        boolean found = false;
        for (int i = 0; i < devices.size(); i++) {
            Imatt imatt = devices.get(i);
            if (imatt.getMac().equals(macAddress)) { //The bed have been found in the list retrived from the server
                selectedDevice = imatt;
                found = true;
                openMainWithDevice();
                break;
            }
        }
        // did not find a matching device
        if (!found) {
            macAddress = null;
            // Clearing the preference makes the next launch skip fetchUserDevices.
            AppUtils.saveStringPref("activ_bed", null, this);
            openMainActivity();
        }
    }


    /**
     * The error callbacks only hide the progress layout and show an alert. The splash stays open
     * with no further navigation.
     */
    @Override public void onError(String message) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, this);
    }

    @Override public void onSuccess(String response, String message) {

        // Note: the device list request is the only network request made from SplashActivity
        //  It returns a list of devices that belong to the authenticated user
        try {
            // nextValue() reveals the top-level JSON type, so an object reply can be told apart
            // from an array reply.
            Object json = new JSONTokener(response).nextValue();
            // An object reply carries a message, not a list. In that case devices keeps its
            // previous contents, which are empty on first use, so the main menu opens.
            if (json instanceof JSONObject) {
                JSONObject jsonResponse = new JSONObject(response);
                String mensaje = jsonResponse.getString("message");
            }
            else if(json instanceof JSONArray){
                JSONArray jsonArray = new JSONArray(response);
                // The list is replaced rather than appended to, so a repeated reply does not
                // duplicate beds.
                devices = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be an object. Anything else throws and ends in the catch
                    // below.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Imatt device = new Imatt(jsonObject);
                    devices.add(device);
                }
            }
            // check if the local device has been found in the list of imatts belonging to the authenticated user
            openMatchingDevice();
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false, null);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    // Changes the visibility of the progress spinner and loading message
    public void setLoading(boolean visible, String text) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            progressMessage.setText(text);
        } else {
            routed = false;
            progressLayout.setVisibility(View.GONE);
            progressMessage.setText("");
        }
    }

    // Without a matching device, send user to main menu
    public void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
        intent.putExtra("Menu position", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClientError(String message) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.client_error, this);
    }

    // With a matching device, open the main screen with that device selected
    public void openMainWithDevice() {
        Intent intent = new Intent(getApplicationContext(),
                MainActivity2.class);
        // Menu position 2, with the matched bed and its MAC as extras.
        intent.putExtra("Menu position", 2);
        intent.putExtra("Select Imatts", selectedDevice);
        intent.putExtra("MAC_device",macAddress);
        activity.startActivity(intent);
        finish();
    }

    @Override public void onNoNetwork(String message) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, this);
    }

    @Override public void onServerError(String message) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, this);
    }
}
