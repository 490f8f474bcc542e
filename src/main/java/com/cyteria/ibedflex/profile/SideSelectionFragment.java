/*
 * Screen where the user picks which bed side or sides get the current profile. The choice is then
 * written to the bed over Bluetooth and reported to the server. The screen reads and writes shared
 * state on MainActivity2: selectedImatt, currentEntity, selectedSide, deviceConnector and
 * pendingFlag. A send runs sendProfile, which writes calibration bytes, then startUpload, which
 * turns the encoded profile into twelve pressure values. Helper callback classes hold this
 * fragment and drive the next step. Connection problems go through retrySending, a 5000 ms timeout
 * and stopSearch. Server calls go through ServerRequestTask and come back through the
 * ResultCallback methods, keyed by request name.
 */
package com.cyteria.ibedflex.profile;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.PressureValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The device and connector callbacks in this package get a reference to this fragment and read or
 * change its package-visible fields.
 */
public class SideSelectionFragment extends android.support.v4.app.Fragment implements ResultCallback {

    /**
     * Raised once per cancelSending call, even when no device is connected; reset to 0 in
     * onCreateView.
     */
    int retryCount;
    boolean sideSelected = false;
    /**
     * Range of packet numbers picked by startUpload: 3 to 5 for a single side, 1 to 2 for both
     * sides.
     */
    int packetStart, packetEnd;
    /**
     * Points at one of the two shared tables below, not a copy of it.
     */
    int[] weights;
    /**
     * Counts the startUpload calls since the view was created.
     */
    int attempts;
    private boolean sending, waiting;
    /**
     * Cleared at the start of retrySending; stopSearch reports a failure while it is still false.
     */
    boolean deviceFound;
    int counter = 0;
    private Handler timeoutHandler;
    CuffDevice device;
    int progress;
    /**
     * Starts as the zeroValues array itself, so the two share one array.
     */
    byte[] lastBytes;

    private ArrayList<CuffDevice> profiles;
    MainActivity2 activity;
    RadioGroup sideGroup;
    RadioButton leftRadio, rightRadio, bothRadio;
    Button nextButton;
    private int mode = 0;
    ImageView bedImage;
    View progressLayout;
    TextView uploadingText;
    ProgressBar progressBar;
    TextView percentText;

    /**
     * Table used for a both-sides upload; twelve entries, one per pressure value.
     */
    private int[] sevenValues = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
    /**
     * Table used for a single-side upload; twelve entries, one per pressure value.
     */
    private int[] fifteenValues = new int[]{15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    private byte[] zeroValues = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Holds the first twelve characters of the encoded profile, one per string, filled by
     * startUpload.
     */
    String[] bits = new String[12];

    /**
     * Passed to startUpload in place of a computed bmi when weight or height is not positive or
     * cannot be parsed.
     */
    private double defaultDistance = 22.0;

    /**
     * False when the device has no Bluetooth adapter or the adapter is off.
     */
    final boolean isBluetoothEnabled() {
        BluetoothManager bm = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bm.getAdapter();
        return ba != null && ba.isEnabled();
    }

    final void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result arrives in onActivityResult under the same request code 1992.
        startActivityForResult(enableBtIntent, 1992);
    }

    /**
     * Stops any running device task, then disconnects the activity's connector and replaces it
     * with a new DeviceConnector. Errors are swallowed so that super.onStop() always runs. A pending
     * timeout still runs while the screen is only stopped, so it gives the screen back.
     */
    @Override
    public void onStop() {
        try {
            cancelSending();
            if (activity != null) {
                activity.deviceConnector.disconnect();
                activity.deviceConnector = new DeviceConnector(getActivity());
            }
        } catch (Exception ignore) {
        }

        super.onStop();
    }

    /** Removes pending timeouts, so none runs on a screen that is gone. */
    @Override
    public void onDestroy() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.seleccion_lado, null);
        // Whatever getActivity() returns must be a MainActivity2, or this cast fails.
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.perfil));
        // The retry and attempt counters and the waiting flag start fresh each time the view is
        // built.
        retryCount = 0;
        attempts = 0;
        waiting = false;
        bedImage = (ImageView) rootView.findViewById(R.id.img_lecho);
        progressLayout = rootView.findViewById(R.id.lyt_progress_upload);
        uploadingText = (TextView) rootView.findViewById(R.id.txt_uploading);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_line);
        percentText = (TextView) rootView.findViewById(R.id.txt_percentage);
        progress = 0;
        lastBytes = zeroValues;
        TextView selectSide = (TextView) rootView.findViewById(R.id.txt_selecciona_lado_envio);
        // Mode "5" shows a different prompt text above the side choices.
        if (activity.selectedImatt.getMode().equals("5"))
            selectSide.setText(R.string.enviar_a_imatt);
        leftRadio = (RadioButton) rootView.findViewById(R.id.izquierdo);
        rightRadio = (RadioButton) rootView.findViewById(R.id.derecho);
        bothRadio = (RadioButton) rootView.findViewById(R.id.ambos);
        sideGroup = (RadioGroup) rootView.findViewById(R.id.radio_lecho);
        sideGroup.setOnCheckedChangeListener(new SideCheckedChangeListener(this));
        nextButton = (Button) rootView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new SendClickListener(this));

        // the operating mode of the bed decides which sides can be chosen
        if (!activity.selectedImatt.getMode().equals("1"))
            if (activity.selectedImatt.getMode().equals("2")) {
                // Mode "2" leaves only the left side selectable.
                rightRadio.setEnabled(false);
                bothRadio.setEnabled(false);
            } else if (!activity.selectedImatt.getMode().equals("3")) {
                if (activity.selectedImatt.getMode().equals("4")) {
                    leftRadio.setEnabled(true);
                    rightRadio.setEnabled(true);
                    bothRadio.setEnabled(true);
                } else if (activity.selectedImatt.getMode().equals("5")) {
                    leftRadio.setEnabled(false);
                    rightRadio.setEnabled(false);
                    bothRadio.setEnabled(true);
                    // Mode "5" hides all three choices and presets the side to "izquierdo", so the
                    // user can send without choosing.
                    sideSelected = true;
                    activity.selectedSide = "izquierdo";
                    bedImage.setImageResource(R.drawable.cama_simple_selec);
                    leftRadio.setVisibility(View.INVISIBLE);
                    rightRadio.setVisibility(View.INVISIBLE);
                    bothRadio.setVisibility(View.INVISIBLE);
                }
            } else {
                // Mode "3" leaves only the right side selectable.
                leftRadio.setEnabled(false);
                bothRadio.setEnabled(false);
            }
        else {
            // Mode "1" leaves only the "both" choice enabled; any mode other than 1 to 5 keeps the
            // layout's own settings.
            leftRadio.setEnabled(false);
            rightRadio.setEnabled(false);
            bothRadio.setEnabled(true);
        }

        // A new connector for each view; retrySending and stopSearch work through
        // activity.deviceConnector.
        activity.deviceConnector = new DeviceConnector(getActivity());
        // The device list and counter are reset along with the new connector.
        profiles = new ArrayList<>();
        counter = 0;
        return rootView;
    }

    /**
     * Sends the server the new active profile for the selected bed and side; onSuccess handles the
     * reply under "changeperfilactivo".
     */
    final void sendChangeProfileRequest() {
        try {
            activity.setProgressVisible(true, getString(R.string.cargando));
            String SelectedSide = activity.selectedSide;
            String activeLeftRight = "";

            // "izquierdo" maps to "1" and "derecho" to "2"; any other side, including "ambos",
            // maps to "3".
            if (SelectedSide.equals("izquierdo")) {
                activeLeftRight = "1";
            } else if (SelectedSide.equals("derecho")) {
                activeLeftRight = "2";
            } else {
                activeLeftRight = "3";
            }

            Calendar timestamp = Calendar.getInstance();
            // Locale.US keeps the timestamp digits in ASCII whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idPerfiles", activity.currentEntity.getId());
            jsonObject.put("cama", activity.selectedImatt.getId());
            jsonObject.put("lecho", activeLeftRight);
            jsonObject.put("fecha", sdf.format(timestamp.getTime()));
            ServerRequestTask task = new ServerRequestTask(activity, "changeperfilactivo", jsonObject.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception e) {
            // If building or starting the request fails, the progress indicator is hidden and a
            // generic error is shown. The dialog is skipped when getActivity() is null.
            activity.setProgressVisible(false, null);

            if (getActivity() != null)
                AppUtils.showDialog(R.string.atencion, R.string.error_data_process, getActivity());

            e.printStackTrace();
        }
    }

    /**
     * Sends the selected bed's name, id, coordinates and mode with the stored user's id under
     * "editarimatt".
     */
    final void sendEditDeviceRequest() {
        try {
            // The progress overlay is only shown if not already visible, so a running overlay
            // keeps its text.
            if (!activity.isProgressVisible())
                activity.setProgressVisible(true, getString(R.string.cargando));

            User user = User.load(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nombre", activity.selectedImatt.getName().toString());
            jsonObject.put("idImatts", activity.selectedImatt.getId());
            jsonObject.put("usuario", user.getId());
            jsonObject.put("cord_x", activity.selectedImatt.getCoordX());
            jsonObject.put("cord_y", activity.selectedImatt.getCoordY());
            jsonObject.put("modo_funcionamiento", activity.selectedImatt.getMode());
            ServerRequestTask task = new ServerRequestTask(activity, "editarimatt", jsonObject.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception e) {
            activity.setProgressVisible(false, null);

            if (getActivity() != null)
                AppUtils.showDialog(R.string.atencion, R.string.error_data_process, getActivity());

            e.printStackTrace();
        }
    }

    /**
     * Handles the answer to the Bluetooth enable request made by requestBluetoothEnable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1992) {
            Dialog dialog;
            if (resultCode == Activity.RESULT_OK) {
                int internalVersion = AppUtils.getIntPreference("Installed_Firmware_Version", 0,
                        activity);

                // With Bluetooth turned on, an installed firmware value below 2010 retries the
                // connection; any other value stops sending and shows a dialog that cannot be
                // cancelled.
                if (internalVersion < 2010) {
                    retrySending();
                    return;
                } else {
                    cancelSending();
                    activity.setProgressVisible(false, null);
                    android.support.v7.app.AlertDialog.Builder dialogBuilder =
                            new android.support.v7.app.AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                    dialogBuilder.setTitle(activity.getResources().getString(R.string.atencion));
                    dialogBuilder.setIcon(R.drawable.icono_120);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage(activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                    dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.aceptar),
                            new DismissFragmentListener(this));
                    dialog = dialogBuilder.create();
                }
            } else {
                // When the user refuses Bluetooth, an info dialog explains that it is needed and
                // only closes through its button.
                android.support.v7.app.AlertDialog.Builder dialogBuilder =
                        new android.support.v7.app.AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                dialogBuilder.setIcon(R.drawable.icono_120);
                dialogBuilder.setTitle(R.string.info);
                dialogBuilder.setMessage(R.string.message_needed_blutooth);
                dialogBuilder.setIcon(R.drawable.icono_120);
                dialogBuilder.setNegativeButton(R.string.aceptar, new DismissDialogListener(this));
                dialog = dialogBuilder.create();
                dialog.setCancelable(false);
            }

            // Both branches that reach here have assigned dialog, because the retry path returns
            // early.
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2179 is handled, and only the first grant result is checked before the
        // full permission set is checked again.
        if (requestCode == 2179) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (AppUtils.hasRequiredPermissions(getContext())) {
                    int internalVersion = AppUtils.getIntPreference("Installed_Firmware_Version", 0,
                            activity);

                    // Same firmware split as onActivityResult; the dialog button here uses
                    // CancelDialogListener instead of DismissFragmentListener.
                    if (internalVersion < 2010) {
                        retrySending();
                    } else {
                        cancelSending();
                        activity.setProgressVisible(false, null);
                        android.support.v7.app.AlertDialog.Builder dialogBuilder =
                                new android.support.v7.app.AlertDialog.Builder(activity,
                                        R.style.DialogCustomTheme);
                        dialogBuilder.setTitle(activity.getResources().
                                getString(R.string.atencion));
                        dialogBuilder.setIcon(R.drawable.icono_120);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setMessage(activity.getResources().
                                getString(R.string.mssg_not_posible_bed_comm));
                        dialogBuilder.setPositiveButton(activity.getResources().
                                        getString(R.string.aceptar),
                                new CancelDialogListener(this));
                        Dialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                } else {
                    AppUtils.showPermissionError(this);
                }
            } else {
                // A refusal on API 23 or higher hides the progress overlay and asks for location
                // permission again; on older versions nothing happens.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.setProgressVisible(false, "");
                    new PermissionHelper(getContext()).requestLocationPermission();
                }
            }
        }
    }

    /**
     * Entry point for sending to a connected device: it writes weight and height calibration
     * bytes, and the calibration callback is given the computed bmi to continue with.
     */
    public void sendProfile(CuffDevice p) {
        // pendingFlag stays true until the server reply or stopSearch clears it.
        activity.pendingFlag = true;
        waiting = false;

        if (!activity.isProgressVisible())
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.enviando_perfil));

        try {
            // A weight or height that is zero, negative or not a number skips calibration and
            // uploads with defaultDistance instead.
            if (Double.parseDouble(activity.currentEntity.getWeight()) > 0
                    && Double.parseDouble(activity.currentEntity.getHeight()) > 0) {
                byte[] bytes = new byte[2];
                // A double cast to byte goes through int, so 200 becomes -56 and 255 becomes 0xFF.
                bytes[0] = (byte) Double.parseDouble(activity.currentEntity.getWeight());
                bytes[1] = (byte) Double.parseDouble(activity.currentEntity.getHeight());

                // Any byte equal to 0xFF is sent as 0x00, so a weight of 255 is written as 0.
                for (int i = 0; i < bytes.length; i++)
                    if (bytes[i] == (byte) 0xFF)
                        bytes[i] = (byte) 0x00;

                // Height is given in centimetres and turned into metres here; for example 175
                // becomes 1.75.
                double h = Double.parseDouble(activity.currentEntity.getHeight()) / 100;
                // correction factor for the body mass index, capped at 1
                double k = 0.6 + ((Double.parseDouble(activity.currentEntity.getWeight()) / h) / 100);

                if (k > 1) {
                    k = 1.0;
                }
                // Example: weight 50 and height 180 give h 1.8 and k = 0.6 + 27.78 / 100 = 0.878;
                // bmi is 50 / 3.24 = 15.43, times k gives about 13.55. Weight 70 and height 175
                // give k exactly 1.0 and bmi about 22.86.
                double bmi = Double.parseDouble(activity.currentEntity.getWeight()) / (h * h);
                bmi = bmi * k;
                // device and sending are set before the write, so cancelSending and the callbacks
                // can reach this device.
                device = p;
                sending = true;

                // For "ambos" only the left write starts here; the callback gets the bytes so it
                // can go on to the right side. Any other side value writes nothing.
                if (activity.selectedSide.equals("izquierdo")) {
                    p.writeLeftCalibration(getActivity(), bytes, new LeftCalibrationUploadCallback(this, p, bmi));
                } else if (activity.selectedSide.equals("derecho")) {
                    p.writeRightCalibration(getActivity(), bytes, new RightCalibrationUploadCallback(this, p, bmi));
                }
                else if (activity.selectedSide.equals("ambos")) {
                    p.writeLeftCalibration(getActivity(), bytes, new LeftCalibrationWriteCallback(this, p, bytes, bmi));
                }
            }
            else {
                startUpload(p, defaultDistance);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while parsing or writing falls back to a direct upload with
            // defaultDistance.
            startUpload(p, defaultDistance);
        }
    }

    /**
     * Encodes the current profile for the selected side, builds twelve pressure values scaled by
     * bmi, and starts the upload with progress and notification listeners.
     */
    public void startUpload(CuffDevice p, final double bmi) {
        device = p;
        sending = true;
        // The generic overlay is hidden and replaced by this screen's own progress layout, and the
        // navigation drawer is locked during the upload.
        activity.setProgressVisible(false, "");
        uploadingText.setText(getString(R.string.send_profile_please_go_out));
        progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent2),
                android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent2),
                android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(0);
        percentText.setText(getString(R.string.message_percent2, 0));
        progressLayout.setVisibility(View.VISIBLE);
        activity.setDrawerLocked(true);
        String bytesToProcess = "";
        String profileData = activity.currentEntity.getSides();

        // Either single side uses packets 3 to 5 with the 15 table; both sides use packets 1 to 2
        // with the 7 table. The encoded string needs at least 12 characters and selectedSide must be
        // one of the three side names, or charAt throws before anything is sent.
        if (activity.selectedSide.equals("izquierdo")) {
            bytesToProcess = AppUtils.encodeLeftSide(profileData);
            packetStart = 3;
            packetEnd = 5;
            weights = fifteenValues;
        } else if (activity.selectedSide.equals("derecho")) {
            bytesToProcess = AppUtils.encodeRightSide(profileData);
            packetStart = 3;
            packetEnd = 5;
            weights = fifteenValues;
        } else if (activity.selectedSide.equals("ambos")) {
            bytesToProcess = AppUtils.encodeBothSides(profileData);
            packetStart = 1;
            packetEnd = 2;
            weights = sevenValues;
        }
        // Each character of the encoded string becomes one entry of bits, in order.
        bits[0] = String.valueOf(bytesToProcess.charAt(0));
        bits[1] = String.valueOf(bytesToProcess.charAt(1));
        bits[2] = String.valueOf(bytesToProcess.charAt(2));
        bits[3] = String.valueOf(bytesToProcess.charAt(3));
        bits[4] = String.valueOf(bytesToProcess.charAt(4));
        bits[5] = String.valueOf(bytesToProcess.charAt(5));
        bits[6] = String.valueOf(bytesToProcess.charAt(6));
        bits[7] = String.valueOf(bytesToProcess.charAt(7));
        bits[8] = String.valueOf(bytesToProcess.charAt(8));
        bits[9] = String.valueOf(bytesToProcess.charAt(9));
        bits[10] = String.valueOf(bytesToProcess.charAt(10));
        bits[11] = String.valueOf(bytesToProcess.charAt(11));
        PressureValue[] pressures = new PressureValue[12];

        // one pressure value per character of the encoded profile
        for (int i = 0; i < pressures.length; i++) {
            PressureValue.PressureUnit unit = PressureValue.PressureUnit.mb;
            int value;

            // A "0" or "1" character switches the unit from mb to s.
            if (bits[i].equals("0") || bits[i].equals("1")) {
                unit = PressureValue.PressureUnit.s;
            }

            // Positions 0, 1, 6 and 7 convert with the last flag false and all the others with
            // true; this is the same layout for the two halves of six.
            if (i == 0 || i == 1 || i == 6 || i == 7) {
                value = AppUtils.toSensorValue(bits[i], bmi, false);
            } else {
                value = AppUtils.toSensorValue(bits[i], bmi, true);
            }

            // A converted value of 0 is always sent in mb, whatever unit the character chose.
            if (value == 0) {
                pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
            } else {
                pressures[i] = PressureValue.fromValue(value, unit);
            }
        }

        // Only bed mode "1" uses the one-person mode; every other mode, including "5", uses two
        // persons.
        CuffDevice.PersonMode personMode = activity.selectedImatt.getMode().equals("1")
                ? CuffDevice.PersonMode.ONE_PERSON_TWO_SIDES : CuffDevice.PersonMode.TWO_PERSONS_TWO_SIDES;
        progress = 0;
        attempts++;

        // SendProfileCallback receives the bmi so a later step can call startUpload again with the
        // same value.
        device.readPressuresWithMode(getActivity(), pressures, personMode,
                new SendProfileCallback(this, device, bmi),
                new ProgressUpdateListener(this),
                new PressureNotifyListener(this));
    }

    @Override
    public void onError(String error) {
        activity.setProgressVisible(false, null);

        if (getActivity() != null)
            AppUtils.showDialog(R.string.atencion, R.string.error_data_process, getActivity());
    }

    /**
     * Any response that is not valid JSON fails on the first parse and shows the generic data
     * error, whatever the request name.
     */
    @Override
    public void onSuccess(String response, String who) {
        if (activity.isProgressVisible())
            activity.setProgressVisible(false, null);

        try {
            JSONObject jsonObject = new JSONObject(response);

            switch (who) {
                default:
                    break;
                case "editarimatt":
                    // The editarimatt reply counts as a success only if its JSON text contains
                    // this exact confirmation phrase.
                    if (!(new JSONObject(response)).toString().contains("Cama modificada correctamente")) {
                        if (getActivity() != null)
                            AppUtils.showDialog(R.string.atencion, R.string.problemas_insert_imatt, getActivity());
                        return;
                    }
                    break;
                case "changeperfilactivo":
                    JSONObject json = new JSONObject(response);
                    // The pending flag is cleared on any changeperfilactivo reply that parses as
                    // JSON, success or not.
                    activity.pendingFlag = false;

                    // The key "Id idiMatts" marks success; the profile id and name are then stored
                    // on the side or sides that were sent, as in sendChangeProfileRequest.
                    if (json.has("Id idiMatts")) {
                        if (activity.selectedSide.equals("izquierdo")) {
                            activity.selectedImatt.setLeftProfileId(activity.currentEntity.getId());
                            activity.selectedImatt.setLeftProfileName(activity.currentEntity.getName());
                        } else if (activity.selectedSide.equals("derecho")) {
                            activity.selectedImatt.setRightProfileId(activity.currentEntity.getId());
                            activity.selectedImatt.setRightProfileName(activity.currentEntity.getName());
                        } else {
                            activity.selectedImatt.setLeftProfileId(activity.currentEntity.getId());
                            activity.selectedImatt.setLeftProfileName(activity.currentEntity.getName());
                            activity.selectedImatt.setRightProfileId(activity.currentEntity.getId());
                            activity.selectedImatt.setRightProfileName(activity.currentEntity.getName());
                        }
                        // After a successful change the screen moves to navigation item 1.
                        activity.selectNavItem(1);
                    } else {
                        activity.pendingFlag = false;

                        AppUtils.showDialog(R.string.atencion, R.string.imposibleConectar, getActivity());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showDialog(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    /**
     * Starts with a clock sync on the device; ConnectCallback decides what follows once the sync
     * ends.
     */
    public void sendProfileOnly(CuffDevice p) {
        device = p;
        sending = true;

        if (!activity.isProgressVisible()) {
            activity.setProgressVisible(true, getActivity().getResources().
                    getString(R.string.enviando_perfil));
        }

        p.startClockSync(getActivity(), new ConnectCallback(this, p),
                new EmptyProgressListener(this));
    }

    /**
     * This and the next two handlers differ only in the message: each hides the progress overlay
     * and shows its dialog only while attached to an activity.
     */
    @Override
    public void onClientError(String error) {
        activity.setProgressVisible(false, null);

        if (getActivity() != null)
            AppUtils.showDialog(R.string.atencion, R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String error) {
        activity.setProgressVisible(false, null);

        if (getActivity() != null)
            AppUtils.showDialog(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        activity.setProgressVisible(false, null);

        if (getActivity() != null)
            AppUtils.showDialog(R.string.atencion, R.string.error_server_connection, getActivity());
    }

    /**
     * Starts a simple task on a connected device, which replaces the running task;
     * RetryCompleteListener gets the result.
     */
    public void cancelSending() {
        retryCount++;

        try {
            // A missing or disconnected device is skipped, and device errors are only printed.
            if (device != null
                    && device.isConnected()) {
                device.startSimpleTask(activity, new RetryCompleteListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any running task, reconnects through the activity's connector and allows 5000 ms.
     * After that, stopSearch reports a failure unless deviceFound has been set.
     */
    public void retrySending() {
        if (!activity.isProgressVisible())
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.enviando_perfil));
        // Any running device task is replaced before reconnecting, so no upload carries on during
        // the new search.
        if (device != null && device.isConnected())
            cancelSending();

        // deviceFound and sending are cleared before the search, so only a device found in this
        // search counts for stopSearch.
        deviceFound = false;
        sending = false;

        if (activity.deviceConnector != null) {
            activity.deviceConnector.connect();
            // The listener is set right after connect(); DeviceConnectListener gets this fragment
            // to report the device found.
            activity.deviceConnector.setListener(new DeviceConnectListener(this));
        }

        // The handler is created lazily and reused; each call posts one more timeout, and earlier
        // ones still run.
        if (timeoutHandler == null) timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new ConnectionTimeoutRunnable(this), 5000);
    }

    /**
     * Called when the search ends; the connector is always disconnected, and the failure path also
     * resets shared state.
     */
    public void stopSearch() {
        if (activity.deviceConnector != null) {
            activity.deviceConnector.disconnect();
            if (!deviceFound) {
                if (activity.isProgressVisible())
                    activity.setProgressVisible(false, null);
                activity.pendingFlag = false;
                // A fresh connector is installed so the next retry starts with a new one.
                activity.deviceConnector = new DeviceConnector(getActivity());
                AppUtils.showDialog(R.string.atencion, R.string.imposibleConectar, getActivity());
            }
        }
    }
}
