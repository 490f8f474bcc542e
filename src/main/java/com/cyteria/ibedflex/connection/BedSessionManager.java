/*
 * Drives one bed device connection for a chosen Imatt. It checks which sessions the bed reports as
 * running, lets the user stop them, checks whether tube pressures need recalibrating, and then
 * syncs the bed state. Recorded DreamSession data in sessions is turned into JSON and posted to
 * the server as "insertsesion2"; a reply containing the success text clears the sessions from the
 * bed and stores the upload time. Device work runs through bedConnection tasks whose callback
 * objects receive this manager. The activity must be a SplashActivity or a MainActivity2, and
 * bedConnection must be assigned before the device methods run.
 */
package com.cyteria.ibedflex.connection;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.SplashActivity;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import app.bed.command.DreamSession;
import app.bed.command.SessionMovement;
import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResultCallback so the replies to its own server requests arrive in onSuccess and the
 * error methods below.
 */
public class BedSessionManager implements ResultCallback {

    static String LOG_TAG = "***** MMM *****";

    /**
     * Side values work as bit flags: SIDE_BOTH equals SIDE_LEFT | SIDE_RIGHT, which is how
     * checkCurrentSession builds its mask.
     */
    private final int SIDE_NONE = 0;
    private final int SIDE_LEFT = 1;
    private final int SIDE_RIGHT = 2;
    private final int SIDE_BOTH = 3;
    private final int SIDE_NOTHING = 4;
    /**
     * Holds the last mask from checkCurrentSession; startSession branches on it and passes it to
     * the stop dialog.
     */
    byte sessionState = SIDE_NONE;

    String serverUrl;

    Activity activity;
    ArrayList<DreamSession> sessions = new ArrayList<>();
    /**
     * Incremented before each device request is issued, even when the connection check that
     * follows fails.
     */
    int pendingRequests;
    /**
     * Earlier tube pressures that checkRecalibration compares against the latest reading; an empty
     * list skips the comparison.
     */
    List<PressureValue> savedTubes;
    private List<PressureValue> currentTubes = new ArrayList<>();
    String macAddress;
    AlertDialog dialog;
    CuffDevice bedConnection;
    int errorCount;
    private DeviceConnector bleScanner;
    /**
     * Boxed flag read by finishAndNavigate; reconnect resets it to false before scanning again.
     */
    Boolean connected;
    /**
     * Raised by every disconnect call, whether or not a device is connected.
     */
    int disconnectCount;
    boolean reconnecting;
    private Imatt selectedImatt;
    private String imattId;

    /**
     * bedConnection and serverUrl are left unset here, and selectedImatt must be non-null because
     * its id is read at once. The DeviceConnector is created but not told to connect.
     */
    public BedSessionManager(Activity activity, String macAddress, Imatt selectedImatt) {
        savedTubes= new ArrayList<>();
        this.activity = activity;
        this.macAddress = macAddress;
        this.pendingRequests = 0;
        this.bleScanner = new DeviceConnector(this.activity);
        connected = false;
        this.selectedImatt = selectedImatt;
        imattId = selectedImatt.getId();
        disconnectCount = 0;
        reconnecting = false;
        errorCount = 0;
    }

    // Returns a bit mask: SIDE_LEFT when the main session is running, SIDE_RIGHT when the presence session is running
    private byte checkCurrentSession(int type){
        bedConnection.getLastStatus().getSessionStatus();
        CuffStatus.SessionStatus lastSessionStatus = bedConnection.getLastStatus().getLastSessionStatus();
        CuffStatus.SessionStatus presenceStatus = bedConnection.getLastStatus().getPresenceStatus();
        byte sessionSides = SIDE_NONE;
        // Types 0 and 1 look only at the main session, so they yield 0 or SIDE_LEFT; types 2 to 4
        // also test presence. Example: main RECORDING and presence STARTING under type 4 gives 1 |
        // 2 = 3, SIDE_BOTH. Any other type returns SIDE_NONE.
        switch (type){
            case 0:
            case 1:
                // ENDING, RECORDING and STARTING all count as running; any other status leaves the
                // bit clear.
                if (lastSessionStatus == CuffStatus.SessionStatus.ENDING ||
                        lastSessionStatus == CuffStatus.SessionStatus.RECORDING ||
                        lastSessionStatus == CuffStatus.SessionStatus.STARTING){
                    sessionSides = SIDE_LEFT;
                }
                break;
            case 2:
            case 3:
            case 4:
                if (lastSessionStatus == CuffStatus.SessionStatus.ENDING ||
                        lastSessionStatus == CuffStatus.SessionStatus.RECORDING ||
                        lastSessionStatus == CuffStatus.SessionStatus.STARTING){
                    sessionSides = SIDE_LEFT;

                }
                if (presenceStatus == CuffStatus.SessionStatus.ENDING ||
                        presenceStatus == CuffStatus.SessionStatus.RECORDING ||
                        presenceStatus == CuffStatus.SessionStatus.STARTING){
                    sessionSides = (byte) (sessionSides | SIDE_RIGHT);
                }
                break;
        }
        Log.d(LOG_TAG, "isThereCurrentSession: "+ sessionSides);
        return sessionSides;
    }

    /**
     * Does nothing if bedConnection or activity is null. Which stop options are enabled depends on
     * the dialog type and, for type 4, on the running-side mask.
     */
    private void showStopSessionDialog(final int type, final byte sessions){
        if (bedConnection!=null && activity!=null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
            builder.setTitle(activity.getResources().getString(R.string.sleep_session_running));
            builder.setIcon(R.drawable.icono_120);

            final View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_select_stop_session,null);
            final ImageView imgStopSession = (ImageView) dialogView.findViewById(R.id.img_bed_stop_session);
            final RadioGroup groupStopSessions = (RadioGroup) dialogView.findViewById(R.id.rg_stop_sessions);
            final RadioButton left = (RadioButton) dialogView.findViewById(R.id.rb_left);
            final RadioButton right = (RadioButton) dialogView.findViewById(R.id.rb_right);
            final RadioButton both = (RadioButton) dialogView.findViewById(R.id.rb_both);
            final RadioButton nothing = (RadioButton) dialogView.findViewById(R.id.rb_nothing);

            // Types 0 and 1 offer only stopping both sides, type 2 only the left and type 3 only
            // the right.
            switch (type) {
                case 0:
                    imgStopSession.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.cama_simple));
                    left.setEnabled(false);
                    right.setEnabled(false);
                    both.setEnabled(true);
                    break;
                case 1:
                    imgStopSession.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ninguno_select));
                    left.setEnabled(false);
                    right.setEnabled(false);
                    both.setEnabled(true);
                    break;
                case 2:
                    imgStopSession.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ninguno_select));
                    left.setEnabled(true);
                    right.setEnabled(false);
                    both.setEnabled(false);
                    break;
                case 3:
                    imgStopSession.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ninguno_select));
                    left.setEnabled(false);
                    right.setEnabled(true);
                    both.setEnabled(false);
                    break;
                case 4:
                    imgStopSession.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ninguno_select));
                    // Type 4 enables exactly the running sides; with both running every option,
                    // including stopping both, is enabled. A SIDE_NONE mask changes no button.
                    switch (sessions){
                        case SIDE_LEFT:
                            left.setEnabled(true);
                            right.setEnabled(false);
                            both.setEnabled(false);
                            break;
                        case SIDE_RIGHT:
                            left.setEnabled(false);
                            right.setEnabled(true);
                            both.setEnabled(false);
                            break;
                        case SIDE_BOTH:
                            left.setEnabled(true);
                            right.setEnabled(true);
                            both.setEnabled(true);
                            break;
                    }
                    break;
            }
            // The nothing option stays enabled and preselected for every known type.
            if (type >= 0 && type <= 4) {
                nothing.setEnabled(true);
                nothing.setChecked(true);
            }

            // Selection changes go to PositionRadioListener together with the image view and the
            // same type used above.
            groupStopSessions.setOnCheckedChangeListener(new PositionRadioListener(this, imgStopSession, type));

            builder.setView(dialogView);
            builder.setCancelable(false);
            // The positive button gets no listener here; the built dialog is kept in this.dialog
            // and its show listener receives the image view. Being non-cancelable, it cannot be
            // dismissed with back or an outside tap.
            builder.setPositiveButton(R.string.aceptar,null);
            this.dialog = builder.create();
            dialog.setOnShowListener(new DialogShowListener(this, imgStopSession));
            dialog.show();
        }
    }

    /**
     * status picks the text: 1 message_connect, 2 message_syncroinizing, 3
     * message_pending_sessions, 4 and 5 message_removing_sessions, 6 calibrando, anything else
     * cargando.
     */
    void showProgressDialog(boolean isVisible, int status) {
        String message = "";
        switch (status)
        {
            case 1:message = activity.getResources().getString(R.string.message_connect);
                break;
            case 2: message = activity.getResources().getString(R.string.message_syncroinizing);
                break;
            case 3:message = activity.getResources().getString(R.string.message_pending_sessions);
                break;
            case 4:message = activity.getResources().getString(R.string.message_removing_sessions);
                break;
            case 5:message = activity.getResources().getString(R.string.message_removing_sessions);
                break;
            case 6:message = activity.getResources().getString(R.string.calibrando);
                break;
            default: message = activity.getResources().getString(R.string.cargando);
                break;
        }

        Log.d(LOG_TAG, "showProgresDialogView -> "+isVisible);
        // The overlay belongs to the activity: an exact SplashActivity gets setLoading, and any
        // other activity is cast to MainActivity2, so a third activity class would throw
        // ClassCastException.
        if(activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
            ((SplashActivity)activity).setLoading(isVisible,message);
        }else{
            ((MainActivity2)activity).setProgressVisible(isVisible, message);
        }

    }


    /**
     * Shared by the error paths of this class: the overlay is hidden and the bed disconnected
     * before the alert appears, and its only button is handled by CancelSplashListener.
     */
    void showErrorDialog(int message){
        showProgressDialog(false, 0);
        disconnect();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.aviso);
        builder.setMessage(activity.getResources().getString(message));
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icono_120);
        builder.setNegativeButton(R.string.aceptar, new CancelSplashListener(this));
        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Nothing happens when bedConnection or activity is null, and a dropped connection shows the
     * lost-connection error.
     */
    final void startSession(){
        if (bedConnection!=null && activity!=null) {
            showProgressDialog(true, 2);
            if (bedConnection != null && bedConnection.isConnected()) {
                // Imatt type maps to dialog type: "1" to 1, "5" to 0, "2" to 2, "3" to 3 and "4"
                // to 4. With no running session each known type falls through to
                // checkRecalibration.
                if (!selectedImatt.getType().equals("1")) {
                    if (!selectedImatt.getType().equals("5")) {
                        if (selectedImatt.getType().equals("2")) {
                            // Type 2 cares about the left side: a mask of 1 or 3 opens the stop
                            // dialog, while a mask of 2, only the right side running, goes
                            // straight to syncBedState and skips recalibration.
                            sessionState = checkCurrentSession(2);
                            if (sessionState != 0) {
                                if (sessionState == 1 || sessionState == 3) {
                                    showStopSessionDialog(2, sessionState);
                                    return;
                                } else {
                                    syncBedState();
                                    return;
                                }
                            }
                        } else if (!selectedImatt.getType().equals("3")) {
                            if (selectedImatt.getType().equals("4")) {
                                // Type 4 opens the dialog for any running side, passing the mask
                                // so the dialog enables the matching options.
                                sessionState = checkCurrentSession(4);
                                if (sessionState != 0) {
                                    showStopSessionDialog(4, sessionState);
                                    return;
                                }
                            } else {
                                // An unknown type does no sync: the overlay goes and the bed is let go.
                                showProgressDialog(false, 0);
                                disconnect();
                                return;
                            }
                        } else {
                            // Type 3 mirrors type 2 for the right side: a mask of 2 or 3 opens the
                            // dialog, a mask of 1 syncs directly.
                            sessionState = checkCurrentSession(3);
                            if (sessionState != 0) {
                                if (sessionState == 2 || sessionState == 3) {
                                    showStopSessionDialog(3, sessionState);
                                    return;
                                } else {
                                    syncBedState();
                                    return;
                                }
                            }
                        }
                    } else {
                        sessionState = checkCurrentSession(0);
                        if (sessionState != 0) {
                            showStopSessionDialog(0, sessionState);
                            return;
                        }
                    }
                } else {
                    sessionState = checkCurrentSession(1);
                    if (sessionState != 0) {
                        showStopSessionDialog(1, sessionState);
                        return;
                    }
                }
                // Reached only when no session is running for a known type.
                checkRecalibration();
            } else {
                showErrorDialog(R.string.lost_connection);
            }
        }
    }

    /**
     * Characteristics are registered before the task runs; its result goes to
     * ConnectionStateListener.
     */
    final void resetBed() {
        pendingRequests ++;
        this.bedConnection.registerCharacteristics();
        bedConnection.runTask(activity, new ConnectionStateListener(this));
    }

    /**
     * The counter rises and the pending-sessions overlay shows before the connection check; on a
     * lost connection showErrorDialog hides the overlay again.
     */
    final void syncBedState(){
        pendingRequests ++;
        showProgressDialog(true, 3);
        if (bedConnection != null && bedConnection.isConnected()) {
            bedConnection.runTask(activity, new DeviceListCallback(this));
        }else{
            showErrorDialog(R.string.lost_connection);
        }
    }

    /**
     * Casts the activity, so it applies only inside MainActivity2.
     */
    final void openMainTab(){
        ((MainActivity2)activity).selectNavItem(2);
    }

    /**
     * Passes menu position 2, the Imatt and the MAC address as extras, then finishes the current
     * activity so it leaves the back stack. Imatt must be Serializable or Parcelable for putExtra
     * to accept it.
     */
    final void startMainActivity(){
        Intent intent = new Intent(activity, MainActivity2.class);
        intent.putExtra("Menu position", 2);
        intent.putExtra("Select Imatts",selectedImatt);
        intent.putExtra("MAC_device", macAddress);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * stopBothSessions, stopLeftSession and stopRightSession differ only in the callback object given to
     * runTask. Results are handled there.
     */
    final void stopBothSessions(){
        if (bedConnection!=null && activity!=null) {
            pendingRequests++;
            showProgressDialog(true, 2);
            if (bedConnection != null && bedConnection.isConnected()) {
                bedConnection.runTask(activity, new StopBothSessionsCallback(this));
            } else {
                showErrorDialog(R.string.lost_connection);
            }
        }
    }

    final void stopLeftSession(){
        if (bedConnection!=null && activity!=null) {
            pendingRequests++;
            showProgressDialog(true, 2);
            if (bedConnection != null && bedConnection.isConnected()) {
                bedConnection.runTask(activity, new StopLeftSessionCallback(this));
            } else {
                showErrorDialog(R.string.lost_connection);
            }
        }
    }

    final void stopRightSession(){
        if (bedConnection!=null && activity!=null) {
            pendingRequests++;
            showProgressDialog(true, 2);
            if (bedConnection != null && bedConnection.isConnected()) {
                bedConnection.runTask(activity, new StopRightSessionCallback(this));
            } else {
                showErrorDialog(R.string.lost_connection);
            }
        }
    }

    /**
     * Decides whether the saved tube pressures differ enough from the latest reading to offer
     * recalibration; otherwise it goes straight to syncBedState.
     */
    public void checkRecalibration(){
        if (bedConnection != null && activity!=null) {
            // An empty saved list leaves nothing to compare, so the bed is synced at once.
            if (savedTubes != null && savedTubes.size() <= 0){
                syncBedState();
            }else {
                // Twelve slots; tubes that are not compared or stay within threshold are sent as 0
                // mb.
                PressureValue[] pressures = new PressureValue[12];
                currentTubes = bedConnection.getLastReading().getPressures();
                boolean diferences = false;
                int start = 0;
                int end = currentTubes.size();
                // Types "5" and "2" compare tubes 0 to 5 and zero 6 to 11; type "3" zeros 0 to 5
                // and compares from 6 up to the reading size; other types compare every tube. For
                // type "3" with 12 readings the loop covers i = 6 to 11.
                if (selectedImatt.getType().equals("5") || selectedImatt.getType().equals("2")){
                    end = 6;
                }else if (selectedImatt.getType().equals("3")){
                    for (int i = 0; i < 6; i++){
                        pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                    }
                    start = 6;
                }
                for (int i = start; i < end; i++){
                    int newPressure = currentTubes.get(i).getValue();
                    // Tubes 0, 1, 6 and 7 use the threshold with flag true, the others with false;
                    // a saved value below the threshold of the new reading marks that tube,
                    // storing its current pressure.
                    if (savedTubes.get(i).getValue() < (i == 0 || i == 1 || i == 6 || i == 7 ?
                            AppUtils.calibrationThreshold(newPressure, true) :
                            AppUtils.calibrationThreshold(newPressure, false))){
                        pressures[i] = PressureValue.fromValue(newPressure, PressureValue.PressureUnit.mb);
                        diferences = true;
                    }else{
                        pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                    }
                }

                if (selectedImatt.getType().equals("5") || selectedImatt.getType().equals("2")){
                    for (int i = 6; i < 12; i++){
                        pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                    }
                }
                // When any tube differs the user confirms: OK hands the pressures to
                // DeviceSelectListener and Cancel goes to DismissRetryListener.
                if (diferences){
                    Log.d(LOG_TAG, "check_recalibrado - HAY CAMBIOS: "+ Arrays.toString(pressures));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.DialogCustomTheme);
                    builder.setIcon(R.drawable.icono_120);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.insert_ses_ok2);
                    builder.setPositiveButton(R.string.aceptar, new DeviceSelectListener(this,pressures));
                    builder.setNegativeButton(R.string.cancelar, new DismissRetryListener(this));
                    AlertDialog mDialog = builder.create();
                    mDialog.show();
                }else{
                    syncBedState();
                }
            }
        }
    }

    /**
     * Only the two session-upload requests are handled; any other request name leaves
     * idStringRequest at -1 and nothing happens.
     */
    @Override
    public void onSuccess(String response, String request) {
        int idStringRequest;
        try{
            // hashCode picks the case and equals confirms it, since different strings can share a
            // hash.
            switch (request.hashCode()){
                case 1656391680: if (request.equals("insertsesion")) {idStringRequest = 0;}else { idStringRequest  = -1;}break;
                case -191465422: if (request.equals("insertsesion2")) {idStringRequest = 1;}else { idStringRequest  = -1;}break;
                default: idStringRequest = -1;
            }
            switch (idStringRequest){
                case 0:
                case 1:{
                    JSONObject jsonResult = new JSONObject(response);
                    // Success is detected by this text in the serialized reply; on a match the
                    // bed's sessions are removed and the upload time is stored in default
                    // preferences as epoch milliseconds.
                    if (jsonResult.toString().contains("Sesiones guardadas correctamente")) {
                        removeBedSessions();
                        if (activity != null) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putLong("Last_time_sessions_were_uploaded", System.currentTimeMillis());
                            editor.apply();
                        }
                    }else{
                        showErrorDialog(R.string.error_data_process);
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Unparseable JSON or any exception thrown while handling the reply, including from
            // removeBedSessions, lands here.
            showErrorDialog(R.string.error_data_process);
        }
    }
    @Override
    public void onError(String error) {
        // Each transport failure maps to its own message; showErrorDialog also disconnects the
        // bed.
        showProgressDialog(false, 0);
        showErrorDialog(R.string.error_data_process);
    }

    @Override
    public void onServerError(String error) {
        showProgressDialog(false, 0);
        showErrorDialog(R.string.error_server_connection);
    }

    @Override
    public void onClientError(String error) {
        showProgressDialog(false, 0);
        showErrorDialog(R.string.client_error);
    }

    @Override
    public void onNoNetwork(String error) {
        showProgressDialog(false, 0);
        showErrorDialog(R.string.imposibleConectar);
    }


    /**
     * Shows the calibrating overlay and passes the given pressures to readPressures;
     * ConnectCallback receives the same array.
     */
    public void saveTubeSettings(PressureValue[] pressuresCalibration){
        showProgressDialog(true, 6);
        pendingRequests ++;
        bedConnection.readPressures(
                activity,
                pressuresCalibration,
                new ConnectCallback(this, pressuresCalibration),
                new NoOpIntListener(this),
                new NoOpDataListener(this));
    }

    /**
     * Exceptions from starting the disconnect task are logged and swallowed, so the error handling
     * that calls this can continue.
     */
    public void disconnect(){
        disconnectCount++;
        try{
            if (bedConnection != null && bedConnection.isConnected()) {
                bedConnection.startSimpleTask(activity, new DisconnectCallback(this));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after a successful upload; bedConnection is used without a null check, so it must
     * already be set.
     */
    public void removeBedSessions(){
        Log.d(LOG_TAG, "removeBedSessions");
        pendingRequests ++;
        showProgressDialog(true, 4);
        bedConnection.runTask(activity, new ServiceStateCallback(this));
    }

    /**
     * Disconnects a connected bed, then scans with a new DeviceConnector, calling connect before
     * the listener is attached. TimeoutRunnable is posted 5000 ms later on a Handler bound to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    public void reconnect(){
        if (this.bedConnection != null && this.bedConnection.isConnected()) {
            disconnect();
        }
        showProgressDialog(true, 1);
        this.bleScanner = new DeviceConnector(activity);
        connected = false;
        if (this.bleScanner != null) {
            this.bleScanner.connect();
            this.bleScanner.setListener(new DeviceScanCallback(this));
        }
        new Handler().postDelayed(new TimeoutRunnable(this), 5000);
    }

    /**
     * Releases the scanner and, only while connected is false, navigates: from the splash screen
     * it opens MainActivity2, otherwise it switches to tab 2. Nothing happens when bleScanner is
     * null.
     */
    public void finishAndNavigate(){
        if (bleScanner!=null) {
            bleScanner.disconnect();
            if (!connected){
                if(activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
                    startMainActivity();
                }else{
                    openMainTab();
                }
            }
        }
    }

    /**
     * Starts the bed clock sync; connection changes go to ConnectionStateHandler and progress
     * updates to IgnoringProgressListener.
     */
    public void connectBed(){
        showProgressDialog(true, 2);
        pendingRequests++;
        if (bedConnection != null && bedConnection.isConnected()) {

            bedConnection.startClockSync(
                    activity,
                    new ConnectionStateHandler(this),
                    new IgnoringProgressListener(this));

        }else {
            showErrorDialog(R.string.lost_connection);
        }
    }

    /**
     * Builds one JSON object per DreamSession and posts them together as {"sesiones": [...]} under
     * the request name "insertsesion2"; the reply comes back to onSuccess.
     */
    public void uploadSessions(){
        Log.d(LOG_TAG, "uploadSessions");
        Log.d(LOG_TAG, "SES:" + sessions.size());
        showProgressDialog(true, 1);
        JSONArray sessionsJson = new JSONArray();
        for (int i = 0; i < sessions.size(); i++) {
            DreamSession session = sessions.get(i);
            JSONArray jsonArray = new JSONArray();
            String endDateString="";


            // Each movement adds two entries, its start and its end, each with the date, idSesion
            // "0", the pressures as tubo keys and the movement type. Example: a session with two
            // movements yields four entries.
            for (int j = 0; j < session.getMovements().size(); j++) {
                SessionMovement movement = (SessionMovement) session.getMovements().get(j);

                JSONObject jsonObjectStart = new JSONObject();
                JSONObject jsonObjectFinal = new JSONObject();
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    jsonObjectStart.put("fecha", dateFormat.format(movement.getStartDate()));
                    jsonObjectStart.put("idSesion", "0");

                    int startTube = 0;
                    // Tube keys are 1-based: the first pressure becomes tubo1, the second tubo2.
                    for (PressureValue start : movement.getStartPressures()) {
                        startTube++;
                        jsonObjectStart.put("tubo" + startTube, start.getValue());
                    }
                    jsonObjectStart.put("tipoMovimiento", movement.getTypeOfMovement());

                    // Overwritten per movement, so after the loop it holds the last movement's end
                    // date, or stays empty when there are none; it becomes fechaFin.
                    endDateString = dateFormat.format(movement.getEndDate());
                    jsonObjectFinal.put("fecha", endDateString);
                    jsonObjectFinal.put("idSesion", "0");
                    int endTube = 0;
                    for (PressureValue end : movement.getEndPressures()) {
                        endTube++;
                        jsonObjectFinal.put("tubo" + endTube, end.getValue());
                    }
                    jsonObjectFinal.put("tipoMovimiento", movement.getTypeOfMovement());



                } catch (Exception e) {}

                // A movement whose fields throw is still appended with whatever was filled in
                // before the failure.
                jsonArray.put(jsonObjectStart);
                jsonArray.put(jsonObjectFinal);
            }

            // The user is loaded again for each session; its id goes into idUsuario.
            User user = User.load(activity);
            JSONObject jsonObject = new JSONObject();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                // With a sleep date, fechaInicio is the sleep date and fechaEntrada the start
                // date; without one, fechaInicio is the start date and fechaEntrada is left out.
                if (session.getSleepDate() != null) {
                    String sleepDate = dateFormat.format(session.getSleepDate());
                    String startDate = dateFormat.format(session.getStartDate());
                    jsonObject.put("idUsuario", user.getId());
                    jsonObject.put("idImatt", imattId);
                    // A negative session id sends lecho "2" and any other id "1"; for example id
                    // -3 gives "2".
                    if (session.getId() < 0){
                        jsonObject.put("lecho", "2");
                    }else{
                        jsonObject.put("lecho", "1");
                    }
                    jsonObject.put("fechaInicio", sleepDate);
                    jsonObject.put("fechaFin", endDateString);
                    jsonObject.put("fechaEntrada", startDate);
                    jsonObject.put("movimientos", jsonArray);
                } else {
                    String startDate = dateFormat.format(session.getStartDate());
                    jsonObject.put("idUsuario", user.getId());
                    jsonObject.put("idImatt", imattId);
                    if (session.getId() < 0){
                        jsonObject.put("lecho", "2");
                    }else{
                        jsonObject.put("lecho", "1");
                    }
                    jsonObject.put("fechaInicio", startDate);
                    jsonObject.put("fechaFin", endDateString);
                    jsonObject.put("movimientos", jsonArray);
                }
            }catch (Exception e){
                // A session whose fields fail to build aborts the upload: a success would erase
                // every session from the bed, this one too.
                showErrorDialog(R.string.error_data_process);
                return;
            }
            try {
                sessionsJson.put(jsonObject);
            }catch (Exception e){}
        }

        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sesiones", sessionsJson);

            serverUrl = serverUrl.replace(".", "");

            // This manager is the listener, so onSuccess and the error callbacks above handle the
            // outcome.
            ServerRequestTask serverRequestTask =
                    new ServerRequestTask(activity, "insertsesion2", jsonObject.toString());

            serverRequestTask.setListener(this);
            serverRequestTask.execute();
        }catch (Exception e){
            // A failure while building or starting the request is shown as a lost connection.
            showErrorDialog(R.string.lost_connection);
        }
    }
}
