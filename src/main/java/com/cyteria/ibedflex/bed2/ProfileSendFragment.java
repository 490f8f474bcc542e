/*
 * Uploads the selected profile to a CuffDevice for the chosen side of the activity's selected bed,
 * then records the change on the server. retrySend connects the activity's DeviceConnector with a
 * ScanResultListener and posts a SendTimeoutTask. stopSearch disconnects and, if deviceFound is
 * still false, reports the failure. startSend writes weight and height calibration and hands a
 * derived value to side-specific callbacks, or falls back to sendWithTarget. sendWithTarget turns
 * the 12 profile digits into PressureValues and starts the upload with listeners built on this
 * fragment. sendProfileChange posts the change, and the ResultCallback methods hide the progress,
 * then update selectedImatt or show a dialog.
 */
package com.cyteria.ibedflex.bed2;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.PressureValue;
import app.device.protocol.PressureValue.PressureUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ProfileSendFragment extends Fragment implements ResultCallback {

    /**
     * Set from getActivity() in onCreateView; most methods dereference it without a null check, so
     * they rely on the view having been created first.
     */
    MainActivity2 activity;
    /**
     * Device of the current upload, set by startSend, sendWithTarget and resendProfile;
     * stopSending and retrySend act on it only while it is connected.
     */
    CuffDevice cuff;
    LinearLayout sendLayout;
    LinearLayout continueLayout;
    LinearLayout profileListLayout;
    View progressLayout;
    TextView percentageText;
    TextView uploadingLbl;
    ProgressBar progressBar;
    TextView nameView;
    /**
     * After onCreateView this points at the zeros array itself, not at a copy.
     */
    byte[] bufferBytes;
    int progressValue = 0;
    int pendingCount = 0;
    int stopCount;
    /**
     * Incremented once per sendWithTarget call and never reset in this class, unlike stopCount and
     * pendingCount, which onCreateView sets back to 0.
     */
    int sendAttempts;
    /**
     * Cleared by retrySend before each scan; stopSearch skips its error handling while it is true.
     */
    boolean deviceFound;


    /**
     * Level templates: sendWithTarget clones allLevel when both sides are sent and fifteenLevel
     * for a single side, so changes to levelValues leave these arrays intact.
     */
    private int[] allLevel = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
    private int[] fifteenLevel = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    private byte[] zeros = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Method name passed to ServerRequestTask and matched again in onSuccess to pick how the reply
     * is handled.
     */
    private final static String METHOD_CHANGE_PROFILE = "changeperfilactivo";
    String[] values = new String[12];
    // The same array under the name SensorDataListener reads it by.
    final String[] digits = values;

    // default value used when weight or height are not valid
    private double pFCStart = 22.0;

    /**
     * Set per upload in sendWithTarget: 3 and 5 for a single side, 1 and 2 otherwise.
     */
    int multiplier;
    int deploy;

    int[] levelValues;

    private boolean sendRequest;


    private Handler handler;
    private ArrayList<CuffDevice> deviceTick;
    private int timer = 0;

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is turned
     * off.
     */
    final boolean isBluetoothEnabled() {

        BluetoothAdapter adapter = ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();

    }

    final void requestBluetooth() {

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1992 is the one onActivityResult checks before acting on the user's answer.
        startActivityForResult(intent, 1992);

    }


    final void sendProfileChange() {

        try {

            activity.setProgressVisible(true, getString(R.string.cargando));

            String lecho;
            // Side codes sent as lecho: izquierdo gives 1, derecho gives 2, and any other value,
            // ambos included, gives 3.
            if (activity.selectedSide.equals("izquierdo")) {

                lecho = "1";

            } else {

                lecho = activity.selectedSide.equals("derecho") ? "2" : "3";

            }

            Calendar c = Calendar.getInstance();
            // The timestamp is formatted in the device's default time zone, with Latin digits.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idPerfiles", activity.profileId);
            jsonObject.put("cama", activity.selectedImatt.getBedId());
            jsonObject.put("lecho", lecho);
            jsonObject.put("fecha", df.format(c.getTime()));

            ServerRequestTask request = new ServerRequestTask(activity, METHOD_CHANGE_PROFILE, jsonObject.toString());
            // The reply comes back through the ResultCallback methods of this fragment, where
            // onSuccess recognises it by METHOD_CHANGE_PROFILE.
            request.setListener(this);
            request.execute();

        } catch (Exception e) {
            // Any failure while building or starting the request hides the progress. The dialog is
            // shown only while getActivity() is non-null.
            activity.setProgressVisible(false, null);
            if (getActivity() != null) {
                AppUtils.showDialog(R.string.atencion, R.string.error_data_process, getActivity());
            }

            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {

        // Errors while stopping or reconnecting are swallowed so super.onStop() always runs. A new
        // DeviceConnector replaces the disconnected one.
        try {
            stopSending();
            if (activity != null) {
                activity.deviceConnector.disconnect();
                activity.deviceConnector  = new DeviceConnector(getActivity());
            }
        } catch (Exception e) {
            //ignore
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are dropped here, so none runs on a screen that is gone; while the
        // screen is only stopped, the timeout still gives it back.
        if ( handler  != null) {
            handler.removeCallbacksAndMessages(null);
            handler  = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from container are not applied to root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.opciones_perfil, null);

        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.nuevo_perfil));

        progressLayout = root.findViewById(R.id.lyt_progress_upload);
        uploadingLbl = (TextView) root.findViewById(R.id.txt_uploading);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar_line);
        percentageText = (TextView) root.findViewById(R.id.txt_percentage);

        progressValue = 0;
        bufferBytes = zeros;


        nameView = (TextView) root.findViewById(R.id.tv_nombre_perfil);

        TextView labelTV = (TextView) root.findViewById(R.id.txt_enviar_perfil);

        // Only models 90 and 120 switch the send label to the enviar_a_imatt text.
        if ((activity.selectedImatt.getModel().equals("90")) || ((activity.selectedImatt.getModel().equals("120")))) {

            labelTV.setText(R.string.enviar_a_imatt);

        }

        profileListLayout = (LinearLayout) root.findViewById(R.id.listado_perfiles);
        profileListLayout.setOnClickListener(new ModeClickListener(this));

        continueLayout = (LinearLayout) root.findViewById(R.id.continuar_conf);

        // Only person mode 4 makes the continue row clickable. Otherwise its arrows and label are
        // tinted colorLineList2 and the row is disabled with no listener attached.
        if (activity.selectedImatt.getPersonMode().equals("4")) {

            continueLayout.setOnClickListener(new SideSelectClickListener(this));

        } else {

            ImageView iv = (ImageView) root.findViewById(R.id.img_config_arrow);
            TextView tv = (TextView) root.findViewById(R.id.lbl_opciones_conectar);
            ImageView iv2 = (ImageView) root.findViewById(R.id.config_arrow);
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorLineList2)));
            tv.setTextColor(getResources().getColor(R.color.colorLineList2));
            ImageViewCompat.setImageTintList(iv2, ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorLineList2)));

            continueLayout.setEnabled(false);
        }

        sendLayout = (LinearLayout) root.findViewById(R.id.enviar_perfil);
        sendLayout.setOnClickListener(new ConnectButtonListener(this));

        // Each new view puts a fresh DeviceConnector on the activity, replacing the one it held;
        // the counters below are zeroed but sendAttempts keeps its count.
        activity.deviceConnector = new DeviceConnector(getActivity());
        deviceTick = new ArrayList<>();
        stopCount = 0;
        pendingCount = 0;

        nameView.setText(activity.profileName);

        return root;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answer to requestBluetooth. With Bluetooth turned on, installed firmware below 2010 (0
        // when the preference is missing) retries the send. 2010 or higher instead stops the
        // upload, hides the progress and shows a non-cancelable notice.
        if (requestCode == 1992) {
            DialogInterface.OnClickListener cmd;
            DialogInterface.OnClickListener cmd2;
            Dialog alert;
            int version;
            AlertDialog.Builder builder;
            if (resultCode == Activity.RESULT_OK) {
                version = AppUtils.getIntPreference("Installed_Firmware_Version", 0, activity);

                if (version < 2010) {
                    retrySend();
                } else {
                    stopSending();
                    activity.setProgressVisible(false, null);
                    builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                    builder.setTitle(activity.getResources().getString(R.string.atencion));
                    builder.setIcon(R.drawable.icono_120);
                    builder.setCancelable(false);
                    builder.setMessage(activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                    cmd2 = new DismissDialogListener(this);
                    builder.setPositiveButton(activity.getResources().getString(R.string.aceptar), cmd2);
                    alert = builder.create();
                    alert.show();

                }


            } else {

                // Bluetooth was not turned on: a non-cancelable info dialog whose only button, a
                // negative one, is handled by CancelActionListener.
                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.message_needed_blutooth);
                builder.setIcon(R.drawable.icono_120);
                cmd = new CancelActionListener(this);
                builder.setNegativeButton(R.string.aceptar, cmd);
                alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int version;
        boolean allowAccessLocation;
        DialogInterface.OnClickListener cmd;
        AlertDialog.Builder builder;
        Dialog alert;
        // Permission request 2179: the first grant result must be granted and
        // AppUtils.isLocationGranted must agree before the same firmware check as onActivityResult
        // runs, here with InfoDialogListener on the notice.
        if (requestCode == 2179) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allowAccessLocation = AppUtils.isLocationGranted(getContext());

                if (allowAccessLocation) {

                    version = AppUtils.getIntPreference("Installed_Firmware_Version", 0, activity);
                    if (version < 2010) {
                        retrySend();
                    } else {
                        stopSending();
                        activity.setProgressVisible(false, null);
                        builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                        builder.setTitle(activity.getResources().getString(R.string.atencion));
                        builder.setIcon(R.drawable.icono_120);
                        builder.setCancelable(false);
                        builder.setMessage(activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                        cmd = new InfoDialogListener(this);
                        builder.setPositiveButton(activity.getResources().getString(R.string.aceptar), cmd);
                        alert = builder.create();
                        alert.show();

                    }
                } else {
                    // The grant was reported but location access is still not available.
                    AppUtils.showPermissionDenied(this);
                }

            } else {
                // Empty or denied result: from API 23 the progress is hidden and location
                // permission is requested again; below 23 nothing happens.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.setProgressVisible(false, "");
                    new PermissionHelper(getContext()).requestLocationPermission();
                }

            }
        }
    }

    /**
     * Flags a pending send and shows progress, then either writes weight and height calibration to
     * the cuff for the selected side or falls back to sendWithTarget with the 22.0 default.
     */
    public void startSend(CuffDevice cuffSend) {

        activity.pendingFlag = true;

        sendRequest = false;

        if (!activity.isProgressVisible()) {
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.enviando_perfil));
        }

        try {
            double weight;
            double height;

            // Both values must parse and be positive. A non-numeric or null string throws, and the
            // catch then falls back the same way as a non-positive value.
            if (Double.parseDouble(activity.profileWeight) > 0 && Double.parseDouble(activity.profileHeight) > 0) {
                weight = Double.parseDouble(activity.profileWeight);
                height = Double.parseDouble(activity.profileHeight);
                // Values are truncated to int and then to byte, so 75.9 becomes 75 and anything
                // above 127 wraps, for example 180 becomes -76.
                byte x = (byte) (int) weight;
                byte y = (byte) (int) height;
                byte[] ints = new byte[]{x, y};

                for (int i = 0; i < ints.length; ++i) {
                    // A byte of -1, from 255 for example, is replaced by 0 before it is sent.
                    if (ints[i] == (byte) -1) {
                        ints[i] = (byte) 0;
                    }
                }

                // Height in metres. kgSec is weight per metre divided by 100 plus 0.6, capped at
                // 1.0, and it scales the BMI. For 70 kg and 175 cm: 40/100+0.6 = 1.0 and 22.86 ×
                // 1.0 = 22.86. For 50 kg and 170 cm: 0.894, and 17.30 × 0.894 ≈ 15.47.
                double oddaKgMt = height / 100.0;
                double kgSec = weight / oddaKgMt / 100.0;
                kgSec = 0.6 + kgSec;
                if (kgSec > 1.0) {
                    kgSec = 1.0;
                }
                double oddaPatient = weight / (oddaKgMt * oddaKgMt);
                oddaPatient *= kgSec;

                //Set the cuff to send profile
                this.cuff = cuffSend;
                // send weight and height
                if (this.activity.selectedSide.equals("izquierdo")) {

                    cuffSend.writeLeftCalibration(getActivity(), ints, new LeftCalibrationSendCallback(this, cuffSend, oddaPatient));


                } else if (this.activity.selectedSide.equals("derecho")) {

                    cuffSend.writeRightCalibration(getActivity(), ints, new RightCalibrationSendCallback(this, cuffSend, oddaPatient));


                } else {

                    // ambos writes the left calibration first, through a listener that also holds
                    // the bytes; any other side value returns without writing anything.
                    if ( this.activity.selectedSide.equals("ambos")) {

                        cuffSend.writeLeftCalibration(getActivity(), ints, new UploadRequestListener(this, cuffSend, ints, oddaPatient));

                    }else {
                        return;
                    }

                }

            } else {
                // A non-positive weight or height skips calibration and uploads with pFCStart.
                sendWithTarget(cuffSend, pFCStart);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown by the calibration write calls themselves also reach this
            // fallback.
            sendWithTarget(cuffSend, pFCStart);
        }

        return;
    }

    /**
     * Starts the profile upload, where pFC feeds AppUtils.calculateLevel for each of the 12
     * digits. It swaps the general progress for the upload bar at 0% and locks the drawer.
     */
    public void sendWithTarget(CuffDevice cuffSend, double pFC) {

        this.cuff = cuffSend;

        activity.setProgressVisible(false, "");

        uploadingLbl.setText(getString(R.string.send_profile_please_go_out));
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(0);
        percentageText.setText(getString(R.string.message_percent2, 0));

        progressLayout.setVisibility(View.VISIBLE);
        activity.setDrawerLocked(true);


        String profileDigits;

        // A single side reads its own pressure list; any other side value takes the combined
        // digits built from leftPressures.
        if (activity.selectedSide.equals("izquierdo")) {

            profileDigits = AppUtils.getLeftDigits(activity.leftPressures);
            multiplier = 3;
            deploy = 5;
            levelValues = fifteenLevel.clone();

        } else if (activity.selectedSide.equals("derecho")) {

            profileDigits = AppUtils.getRightDigits(activity.rightPressures);
            multiplier = 3;
            deploy = 5;
            levelValues = fifteenLevel.clone();

        } else {

            profileDigits = AppUtils.getDigits(activity.leftPressures);
            multiplier = 1;
            deploy = 2;
            levelValues = allLevel.clone();
        }

        // split the profile string into its 12 digits
        values[0] = String.valueOf(profileDigits.charAt(0));
        // profileDigits must have at least 12 characters. A shorter string throws
        // StringIndexOutOfBoundsException, which this method does not catch.
        values[1] = String.valueOf(profileDigits.charAt(1));
        values[2] = String.valueOf(profileDigits.charAt(2));
        values[3] = String.valueOf(profileDigits.charAt(3));
        values[4] = String.valueOf(profileDigits.charAt(4));
        values[5] = String.valueOf(profileDigits.charAt(5));
        values[6] = String.valueOf(profileDigits.charAt(6));
        values[7] = String.valueOf(profileDigits.charAt(7));
        values[8] = String.valueOf(profileDigits.charAt(8));
        values[9] = String.valueOf(profileDigits.charAt(9));
        values[10] = String.valueOf(profileDigits.charAt(10));
        values[11] = String.valueOf(profileDigits.charAt(11));


        PressureValue[] pressures = new PressureValue[values.length];

        for (int i = 0; i < values.length; i++) {

            String digit = values[i];

            // Digits 0 and 1 map to unit s and all others to mb, so digit 5 gives mb.
            PressureUnit unit = PressureValue.PressureUnit.mb;
            if (digit.equals("0") || digit.equals("1")) {

                unit = PressureValue.PressureUnit.s;

            }

            int levelF;
            // Positions 0, 1, 6 and 7 call calculateLevel with false, the other eight with true.
            if (i == 0 || i == 1 || i == 6 || i == 7) {

                levelF = AppUtils.calculateLevel(digit, pFC, false);

            } else {

                levelF = AppUtils.calculateLevel(digit, pFC, true);
            }

            // A level of 0 is always sent as 0 mb, whatever unit the digit chose.
            if (levelF == 0) {
                pressures[i] = PressureValue.fromValue(0, PressureUnit.mb);

            } else {

                pressures[i] = PressureValue.fromValue(levelF, unit);
            }

        }

        CuffDevice.PersonMode mode;
        // Only person mode 1 selects ONE_PERSON_TWO_SIDES; every other mode, 4 included, uses
        // TWO_PERSONS_TWO_SIDES.
        if (activity.selectedImatt.getPersonMode().equals("1")) {
            mode = CuffDevice.PersonMode.ONE_PERSON_TWO_SIDES;
        } else
            mode = CuffDevice.PersonMode.TWO_PERSONS_TWO_SIDES;

        // progressValue restarts at 0 for each upload, while sendAttempts counts every upload started.
        progressValue = 0;
        sendAttempts++;

        // Upload result, progress and sensor data come back through the three listeners, each
        // given this fragment; the result listener also receives pFC.
        cuffSend.readPressuresWithMode(getActivity(),
                pressures,
                mode,
                new UploadResultListener(this, cuffSend, pFC),
                new UploadProgressListener(this),
                new SensorDataListener(this));


    }

    @Override
    public void onError(final String results) {

        // The progress is hidden before the getActivity() check, so it never stays up after a failed
        // request.
        activity.setProgressVisible(false, null);

        if (getActivity() == null) return;
        AppUtils.showDialog(R.string.atencion, R.string.error_data_process, getActivity());

    }

    @Override
    public void onSuccess(final String results, String method) {


        if (activity.isProgressVisible()) {
            activity.setProgressVisible(false, null);
        }

        try {
            switch (method) {
                case METHOD_CHANGE_PROFILE: {
                    JSONObject jsonObject = new JSONObject(results);
                    activity.pendingFlag = false;
                    // Success is judged only by the presence of the Id idiMatts key, whose value
                    // is not read. The selected side decides which profile ids and names on
                    // selectedImatt are updated, and any side other than izquierdo or derecho
                    // updates both.
                    if (jsonObject.has("Id idiMatts")) {
                        if (activity.selectedSide.equals("izquierdo")) {
                            activity.selectedImatt.setLeftProfileId(activity.profileId);
                            activity.selectedImatt.setLeftName(activity.profileName);
                        } else if (activity.selectedSide.equals("derecho")) {

                            activity.selectedImatt.setRightProfileId(activity.profileId);
                            activity.selectedImatt.setRightProfileName(activity.profileName);

                        } else {
                            activity.selectedImatt.setLeftProfileId(activity.profileId);
                            activity.selectedImatt.setLeftName(activity.profileName);

                            activity.selectedImatt.setRightProfileId(activity.profileId);
                            activity.selectedImatt.setRightProfileName(activity.profileName);
                        }

                        // Person mode 4 stays on this screen; other modes navigate to item 1.
                        if (!activity.selectedImatt.getPersonMode().equals("4")) {
                            activity.selectNavItem(1);
                        }

                    } else {

                        activity.pendingFlag = false;
                        AppUtils.showDialog(R.string.atencion,
                                R.string.error_data_process, getActivity());
                    }
                    break;
                }

            }

        } catch (Exception e) {
            // Malformed JSON ends up here, and the dialog uses activity rather than getActivity().
            e.printStackTrace();
            AppUtils.showDialog(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    /**
     * Shows progress if needed and starts a clock sync on the given cuff; its outcome arrives in
     * ConnectionResultListener and ProgressListener.
     */
    public void resendProfile(CuffDevice cuffSend) {

        this.cuff = cuffSend;

        if (!activity.isProgressVisible()) {
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.enviando_perfil));
        }

        cuffSend.startClockSync(getActivity(), new ConnectionResultListener(this, cuffSend), new ProgressListener(this));

    }

    /**
     * Like onError, onNoNetwork and onServerError, this hides the progress and, while attached,
     * shows its own message, here client_error.
     */
    @Override
    public void onClientError(String results) {
        activity.setProgressVisible(false, null);
        if (getActivity() == null) return;
        AppUtils.showDialog(R.string.atencion, R.string.client_error, getActivity());

    }

    @Override
    public void onNoNetwork(String results) {
        activity.setProgressVisible(false, null);
        if (getActivity() == null) return;
        AppUtils.showDialog(R.string.atencion, R.string.imposibleConectar, getActivity());

    }

    @Override
    public void onServerError(String results) {

        activity.setProgressVisible(false, null);

        if (getActivity() == null) return;
        AppUtils.showDialog(R.string.atencion, R.string.error_server_connection, getActivity());

    }


    public void stopSending() {
        // stopCount counts every call, even when no cuff is connected.
        stopCount++;

        try {

            // startSimpleTask runs only on a connected cuff, and its outcome goes to
            // RetryStateListener.
            if ((cuff != null) && (cuff.isConnected())) {

                cuff.startSimpleTask(activity, new RetryStateListener(this));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a fresh search for the bed. It stops a running upload, clears deviceFound, connects
     * the activity's DeviceConnector with a ScanResultListener and arms the timeout.
     */
    public void retrySend() {
        if (!activity.isProgressVisible()) {
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.enviando_perfil));
        }


        if ((cuff != null) && (cuff.isConnected())) {

            stopSending();

        }


        // deviceFound is cleared so a timeout from this attempt reports the connection error.
        deviceFound = false;

        // Without a connector nothing is scanned, but the timeout is still posted below.
        if (activity.deviceConnector != null) {
            activity.deviceConnector.connect();
            activity.deviceConnector.setListener(new ScanResultListener(this));

        }

        // SendTimeoutTask runs after 5 seconds on a new Handler bound to the calling thread's
        // Looper.
        // The timeout of an earlier attempt would end this one before it finds the bed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        handler.postDelayed(new SendTimeoutTask(this), 5000L);

    }

    /**
     * Always disconnects when a connector exists. Progress reset, clearing pendingFlag, a new
     * connector and the error dialog happen only when deviceFound is false.
     */
    public void stopSearch() {
        // aborto envio por timeout
        if (activity.deviceConnector != null) {
            activity.deviceConnector.disconnect();

            if (!deviceFound) {

                if (activity.isProgressVisible()) {
                    activity.setProgressVisible(false, null);
                }

                activity.pendingFlag = false;
                // The fresh connector replaces the disconnected one, so a later retrySend connects
                // a new instance.
                activity.deviceConnector = new DeviceConnector(getActivity());
                AppUtils.showDialog(R.string.atencion, R.string.imposibleConectar, getActivity());
            }

        }
    }
}
