/*
 * Builds a settings screen that shows the app version and a notification switch, then drives
 * Bluetooth work against the bed whose MAC the host activity holds in selectedImatt, and reports
 * results to the server. Three scan flows (startScanning, startConnectionTest, startTestRun) reset
 * the scan state, start the activity's DeviceConnector with a listener, and post a five-second
 * runnable on a Handler of their own. The scan methods drop repeated addresses, compare MACs with
 * colons stripped and upper-cased, stop the scanner on a match and pass the device on unless busy
 * is set. Server replies come back through ResultCallback, where onSuccess branches on the service
 * name and on the "tipo" of the record saved in testData. notifSwitch is disabled while work runs
 * and re-enabled when it ends or fails, and onStop clears the handlers and closes both
 * connections.
 */
package com.cyteria.ibedflex.connect;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.entities.User;

import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.PressureValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsFragment2 extends Fragment implements ResultCallback {
    /**
     * Host activity cast in onCreateView; it owns the DeviceConnector, the loading indicator and
     * the selected bed.
     */
    MainActivity2 activity;
    Switch notifSwitch, systemSwitch;
    /**
     * Device now targeted; set by selectDevice, connectDevice, registerAndConnect and
     * startDeviceCheck, and used by disconnectDevice and the read and write methods.
     */
    CuffDevice device;

    TextView versionText, uploadingText, percentageText;
    public String bedMac;

    View progressLayout;
    ProgressBar progressBar;
    int progressValue;

    /**
     * Cleared when a scan starts and set by selectDevice and registerAndConnect; while set, a
     * matching scan result is not handed on.
     */
    private boolean busy;
    /**
     * Set true by a scan match; the abort methods show the cannot-connect alert only while it is
     * still false.
     */
    boolean deviceFound;
    /**
     * pendingTest decides what onActivityResult does once Bluetooth is enabled: retryTest when
     * true, showEnableDialog when false. dualBand is true for bed type "5" and limits writes and
     * comparisons to tubes 1 to 6.
     */
    boolean pendingTest, dualBand;
    int retryCount = 0;
    /**
     * One handler per scan flow: checkHandler for startConnectionTest, scanHandler for
     * startScanning and testHandler for startTestRun.
     */
    private Handler checkHandler, scanHandler, testHandler;
    /**
     * Devices reported by the current scan, at most one per address; each scan flow replaces it
     * with an empty list.
     */
    private ArrayList<CuffDevice> scannedDevices;

    ImageView infoImage;
    /**
     * onRequestPermissionsResult branches on whether this is 0; onCreateView sets it to 7.
     */
    int mode = 7;
    boolean autoStart = false, connected = false;
    /**
     * tolerance is the slack in mb that a measured tube pressure may exceed its stored target
     * before the regulation dialog lists that tube.
     */
    int attempts = 0, pollCount = 0, tickCount = 0, tolerance = 10;
    ArrayList<Integer> tubePressures = new ArrayList<Integer>(), pressureList = new ArrayList<Integer>();
    /**
     * Copied into the record that saveVersionRecord builds.
     */
    String versionPic = "", versionBle = "", versionValv = "", description = "";
    /**
     * Last record sent by insertTestRecord; onSuccess reads its "tipo", "mac" and "tubo1" to
     * "tubo12" fields when the reply arrives.
     */
    private JSONObject testData;
    /**
     * regulationOk flag of the last insertTestRecord call; it picks which dialog onSuccess shows.
     */
    private boolean regulationMode;

    String statusText = "";
    /**
     * Measured pressures per MAC, keyed without colons and upper-cased; onSuccess reads the list
     * for the current device and removes the entry after an E or X result.
     */
    public HashMap<String, ArrayList<PressureValue>> testResultsByMac = new HashMap<String, ArrayList<PressureValue>>();
    /**
     * MAC to count; onSuccess puts 600 after an S or SE result and removes the MAC after an E or X
     * result.
     */
    public HashMap<String, Integer> pendingMacs = new HashMap<String, Integer>();
    /**
     * onStart re-reads the notification setting only while resumeSync is true.
     */
    boolean settingsLoaded = false, resumeSync = false;

    /**
     * Reset per view creation: pendingTest, mode and both maps are replaced, so results kept from
     * an earlier view are dropped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cargamos el fragmento

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ajustes, null);
        // The host must be a MainActivity2 or this cast throws.
        activity = (MainActivity2) this.getActivity();
        activity.setTitleText(getString(R.string.version));
        // bedMac holds the selected bed's MAC as the scan listeners compare it: no colons, upper case.
        bedMac = activity.macAddress == null ? null : activity.macAddress.replace(":", "").toUpperCase();
        pendingTest = false;
        mode = 7;
        testResultsByMac = new HashMap<String, ArrayList<PressureValue>>();
        pendingMacs = new HashMap<String, Integer>();

        //------------------------
        // Obtenemos componentes
        //------------------------
        progressLayout = rootView.findViewById(R.id.lyt_progress_upload);
        uploadingText = (TextView) rootView.findViewById(R.id.txt_uploading);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_line);
        percentageText = (TextView) rootView.findViewById(R.id.txt_percentage);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        versionText.setClickable(true);
        // Tapping the version text starts the connection flow through ConnectClickListener.
        versionText.setOnClickListener(new ConnectClickListener(this));

        notifSwitch = (Switch) rootView.findViewById(R.id.switch_notif);
        notifSwitch.setOnCheckedChangeListener(new NotifSwitchListener(this));

        systemSwitch = (Switch) rootView.findViewById(R.id.switch_sistema);
        systemSwitch.setOnCheckedChangeListener(new MetricUnitListener(this));


        //------------------------
        // Cargamos los datos
        //------------------------
        try {
            // If the package lookup fails the exception is only printed and the text keeps its
            // layout value.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(getResources().getString(R.string.version) + ": " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Ocultamos el switch de cambio de unidad métrica
        LinearLayout unitLayout = (LinearLayout) rootView.findViewById(R.id.lyt_metric);
        unitLayout.setVisibility(View.GONE);

        // Marcamos siempre el sistema métrico
        systemSwitch.setChecked(true);

        // Leemos la preferencia de notificaciones
        android.support.v4.app.NotificationManagerCompat notifManager = android.support.v4.app.NotificationManagerCompat.from(getContext());

        // Actualizamos el switch de las notificaciones
        notifSwitch.setChecked(notifManager.areNotificationsEnabled());
        // Set once the switch shows the system notification state.
        settingsLoaded = true;

        // A new DeviceConnector replaces the activity's one each time the view is built; all three
        // scan flows start and stop this instance.
        activity.deviceConnector = new DeviceConnector(this.getActivity());
        scannedDevices = new ArrayList<CuffDevice>();

        infoImage = (ImageView) rootView.findViewById(R.id.image_info_bed);
        // Tapping the bed info image starts a flow through StartButtonListener.
        infoImage.setOnClickListener(new StartButtonListener(this));
        return rootView;
    }

    /**
     * Re-syncs the switch with the system notification setting, only when resumeSync is set.
     */
    @Override
    public void onStart() {
        // Actualizamos el switch de las notificaciones
        if (resumeSync) {
            android.support.v4.app.NotificationManagerCompat notifManager = android.support.v4.app.NotificationManagerCompat.from(getContext());
            notifSwitch.setChecked(notifManager.areNotificationsEnabled());
            settingsLoaded = true;
        }

        super.onStart();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Liberamos handlers y conexiones
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        // Each handler is emptied and nulled so a pending five-second check cannot run after the
        // fragment stops.
        if (checkHandler!=null) {
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler = null;
        }

        if (scanHandler!=null) {
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler = null;
        }

        if (testHandler!=null) {
            testHandler.removeCallbacksAndMessages(null);
            testHandler = null;
        }


        // A failure to stop the scanner is ignored so the device disconnect and super.onStop still
        // run.
        try {
            if (activity!=null) {
                activity.deviceConnector.disconnect();
            }
        } catch (Exception e) {}
        this.disconnectDevice();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1992 is the request code requestBluetoothEnable passes with the enable-Bluetooth intent.
        if (requestCode == 1992) {
            if (resultCode == Activity.RESULT_OK) {
                // pendingTest was set by onRequestPermissionsResult before asking to enable
                // Bluetooth, so the flow resumes where the permission step left it.
                if (pendingTest) {
                    retryTest();
                } else {
                    showEnableDialog();
                }
            } else {
                // Refusing Bluetooth shows a non-cancellable dialog; what its button does is up to
                // BluetoothOffDialogListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.message_needed_blutooth);
                builder.setIcon(R.drawable.icono_120);
                builder.setNegativeButton(R.string.aceptar, new BluetoothOffDialogListener(this));

                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Resultado de solicitud permisos
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 2179 is handled, and only the first grant result is checked.
        if (requestCode == 2179){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Any mode other than 0 goes to retryTest; mode 0 goes to the confirmation dialog.
                // When Bluetooth is off, pendingTest records which of the two onActivityResult
                // must resume.
                if (mode != 0) {
                    if (AppUtils.isBluetoothEnabled(this.getContext())) {
                        retryTest();
                    } else {
                        pendingTest = true;
                        AppUtils.requestBluetoothEnable(this);
                    }
                } else {
                    if (AppUtils.isBluetoothEnabled(this.getContext())) {
                        showEnableDialog();
                    } else {
                        pendingTest = false;
                        AppUtils.requestBluetoothEnable(this);
                    }
                }
            } else {
                // On a denied permission, API 23 and up hides the loading indicator and hands over
                // to PermissionHelper; older versions do nothing here.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    activity.showLoading(false, "");
                    PermissionHelper permissionHelper = new PermissionHelper(this.getContext());
                    permissionHelper.handlePermissionDenied();
                }
            }
        }
    }

    /**
     * Returns false when the device has no Bluetooth adapter (getAdapter returns null) or the
     * adapter is off.
     */
    final boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return (adapter != null && adapter.isEnabled());
    }

    /**
     * Non-cancellable confirmation; CancelResetListener handles accept and
     * CancelRetryDialogListener handles cancel.
     */
    final void showEnableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.atencion);
        builder.setMessage(R.string.test);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icono_120);
        builder.setPositiveButton(R.string.aceptar, new CancelResetListener(this));
        builder.setNegativeButton(R.string.cancelar, new CancelRetryDialogListener(this));
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The answer arrives in onActivityResult with request code 1992.
     */
    final void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 1992);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Inicio de escaneo de dispositivos
    //------------------------------------------------------------------------------------------------------------------
    public void startScanning() {
        // Drops any current device connection before scanning again.
        disconnectDevice();

        // The loading indicator is shown only when not already visible, so an existing message is
        // kept.
        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
            notifSwitch.setEnabled(false);
        }

        // Clearing busy and deviceFound and replacing the list lets this scan match the bed
        // afresh, even one already seen by an earlier scan.
        deviceFound = false;
        busy = false;
        retryCount = 0;
        scannedDevices = new ArrayList<CuffDevice>();
        activity.deviceConnector.connect();
        activity.deviceConnector.setListener(new ReconnectScanListener(this));

        // Cancels all three handlers first so an earlier flow's timeout cannot end this scan.
        cancelChecks();
        scanHandler = new Handler();
        // After 5000 ms StartUpdateRunnable runs on the thread that created this handler.
        scanHandler.postDelayed(new StartUpdateRunnable(this),5000);
    }

    /**
     * Detector de dispositivos encontrados
     */
    void scanAndConnect(CuffDevice device) {
        // A repeated address returns early, so each device triggers the match at most once per
        // scan list. On each new address the whole list is searched for the selected bed's MAC,
        // both sides with colons stripped and upper-cased.
        if (scannedDevices.size()==0) {
            scannedDevices.add(device);
        } else {
            boolean canAdd = true;

            for (int i = 0; i < scannedDevices.size(); i++) {
                if (scannedDevices.get(i).getAddress().equals(device.getAddress())) {
                    canAdd = false;
                    break;
                }
            }

            if (canAdd) {
                scannedDevices.add(device);
            } else {
                return;
            }
        }

        for (int i = 0; i < scannedDevices.size(); i++) {
            CuffDevice mDevice = scannedDevices.get(i);
            if (mDevice.getAddress().replace(":","").toUpperCase().equals(activity.selectedImatt.getMac().replace(":","").toUpperCase())){
                // The scanner is stopped before the connection begins, and deviceFound keeps the
                // timeout from reporting failure.
                activity.deviceConnector.disconnect();
                deviceFound=true;
                // prepareTest does not set busy.
                if (!busy) prepareTest(mDevice);
                break;
            }
        }
    }

    /**
     * Detector de dispositivos encontrados
     */
    private void scanAndSelect(CuffDevice device) {
        // Same dedupe and MAC match as scanAndConnect, but the matched device goes to
        // selectDevice, which sets busy.
        if (scannedDevices.size()==0) {
            scannedDevices.add(device);
        } else {
            boolean canAdd = true;

            for (int i = 0; i < scannedDevices.size(); i++) {
                if (scannedDevices.get(i).getAddress().equals(device.getAddress())) {
                    canAdd = false;
                    break;
                }
            }

            if (canAdd) {
                scannedDevices.add(device);
            } else {
                return;
            }
        }

        for (int i = 0; i < scannedDevices.size(); i++) {
            CuffDevice mDevice = scannedDevices.get(i);
            if (mDevice.getAddress().replace(":","").toUpperCase().equals(activity.selectedImatt.getMac().replace(":","").toUpperCase())){
                activity.deviceConnector.disconnect();
                deviceFound=true;
                if (!busy) selectDevice(mDevice);
                break;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Selección del dispositivo
    //------------------------------------------------------------------------------------------------------------------
    public void selectDevice(CuffDevice device) {
        // Only stores the device and blocks further scan hand-offs; no connection is opened here.
        this.device = device;
        busy = true;

        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }

        notifSwitch.setEnabled(false);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Aviso si no se ha encontrado el dispositivo
    //------------------------------------------------------------------------------------------------------------------
    public void abortIfNotFound() {
        // Does nothing once a scan match has set deviceFound; otherwise alerts, stops the scanner,
        // hides loading and re-enables the switch.
        if (!deviceFound) {
            AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, getActivity());
            activity.deviceConnector.disconnect();

            if (activity!=null && activity.isLoadingVisible()) {
                activity.showLoading(false,null);
            }

            notifSwitch.setEnabled(true);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Proceso de conexión
    //------------------------------------------------------------------------------------------------------------------
    public void connectDevice(CuffDevice device) {
        // Blocks the calling thread for 1000 ms, then 500 ms, between re-registering, attaching
        // TubeDataCallback, registering characteristics and connecting. The data listener is
        // attached before connect, so it is in place when the connection opens.
        this.device = device;

        try {
            Thread.sleep(1000);
        } catch (Exception e) {

        }

        device.reregister(device);
        device.setDataListener(new TubeDataCallback(this));

        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }

        device.registerCharacteristics();
        device.connect(getActivity(), new ConnectionStateListener(this));
    }

    /**
     * Hides the loading indicator first, then branches on the service name passed to
     * ServerRequestTask by checkTestPermission or insertTestRecord.
     */
    @Override
    public void onSuccess(String result, String service) {
        if (activity!=null && activity.isLoadingVisible()) {
            activity.showLoading(false,null);
        }

        switch (service) {
            case "checktest":
                try {
                    // The reply is parsed and re-serialised, then searched for the permission
                    // text; a reply that is not JSON throws into the catch, which shows
                    // error_data_process.
                    if (new JSONObject(result).toString().contains("Puede realizar el test")) {
                        if (activity!=null && !activity.isLoadingVisible()) {
                            activity.showLoading(true, getString(R.string.inicio_test));
                        }

                        // Permission granted: startTestRun begins a fresh scan for the selected
                        // bed.
                        startTestRun();
                    } else {
                        if (activity!=null && activity.isLoadingVisible()) {
                            activity.showLoading(false,null);
                        }

                        notifSwitch.setEnabled(true);
                        AppUtils.showAlert(R.string.atencion, R.string.sin_permisos, getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (activity!=null && activity.isLoadingVisible()) {
                        activity.showLoading(false,null);
                    }

                    notifSwitch.setEnabled(true);

                    if (getActivity() != null) {
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                }
                break;
            // Reply to insertTestRecord: the device connection is closed before any result dialog,
            // and what follows depends on the "tipo" of testData.
            case "inserttestcalidad":
                disconnectDevice();
                if (activity!=null && activity.isLoadingVisible()) {
                    activity.showLoading(false,null);
                }

                notifSwitch.setEnabled(true);

                try {
                    if (new JSONObject(result).toString().contains("Correcto")) {
                        // E or X: the MAC leaves pendingMacs and regulationMode picks between the
                        // pressure difference dialog and the plain test_fin_ok dialog.
                        if (testData.getString("tipo").equals("E") || testData.getString("tipo").equals("X")) {
                            pendingMacs.remove(testData.getString("mac"));
                            AlertDialog.Builder builder;

                            if (regulationMode) {
                                // Calculamos la diferencia
                                String diffPressures = "";

                                // Obtenemos presiones puestas
                                ArrayList<PressureValue> values = new ArrayList<PressureValue>();
                                // Picks the list stored under the current device's normalised
                                // address. If none matches, values stays empty, the first get
                                // throws and the outer catch only prints it.
                                for (Map.Entry<String, ArrayList<PressureValue>> entry : testResultsByMac.entrySet()) {
                                    System.out.println(entry.getKey() + " = " + entry.getValue());
                                    if (String.valueOf(entry.getKey()).equals(device.getAddress().replace(":", "").toUpperCase())) {
                                        values = entry.getValue();
                                        break;
                                    }
                                }

                                // A tube is listed only when the measured value exceeds target
                                // plus tolerance. Example: tubo1 "40", tolerance 10, measured 55:
                                // 50 < 55, so "T 1 (55,40)15mb" is appended; a reading of 50 or
                                // below adds nothing.
                                if (Integer.parseInt(testData.getString("tubo1")) + tolerance < values.get(0).getValue()) {
                                    diffPressures += "T 1 (" + values.get(0).getValue() + "," +
                                            testData.getString("tubo1") + ")" +
                                            (values.get(0).getValue() - Integer.parseInt(testData.getString("tubo1"))) + "mb\r\n";
                                }

                                if (Integer.parseInt(testData.getString("tubo2")) + tolerance < values.get(1).getValue()) {
                                    diffPressures += "T 2 (" + values.get(1).getValue() + "," +
                                            testData.getString("tubo2") + ")" +
                                            (values.get(1).getValue() - Integer.parseInt(testData.getString("tubo2"))) + "mb\r\n";
                                }

                                if (Integer.parseInt(testData.getString("tubo3")) + tolerance < values.get(2).getValue()) {
                                    diffPressures += "T 3 (" + values.get(2).getValue() + "," +
                                            testData.getString("tubo3") + ")" +
                                            (values.get(2).getValue() - Integer.parseInt(testData.getString("tubo3"))) + "mb\r\n";
                                }

                                if (Integer.parseInt(testData.getString("tubo4")) + tolerance < values.get(3).getValue()) {
                                    diffPressures += "T 4 (" + values.get(3).getValue() + "," +
                                            testData.getString("tubo4") + ")" +
                                            (values.get(3).getValue() - Integer.parseInt(testData.getString("tubo4"))) + "mb\r\n";
                                }

                                if (Integer.parseInt(testData.getString("tubo5")) + tolerance < values.get(4).getValue()) {
                                    diffPressures += "T 5 (" + values.get(4).getValue() + "," +
                                            testData.getString("tubo5") + ")" +
                                            (values.get(4).getValue() - Integer.parseInt(testData.getString("tubo5"))) + "mb\r\n";
                                }

                                if (Integer.parseInt(testData.getString("tubo6")) + tolerance < values.get(5).getValue()) {
                                    diffPressures += "T 6 (" + values.get(5).getValue() + "," +
                                            testData.getString("tubo6") + ")" +
                                            (values.get(5).getValue() - Integer.parseInt(testData.getString("tubo6"))) + "mb\r\n";
                                }

                                // Dual band beds compare only tubes 1 to 6; otherwise values must
                                // hold at least 12 entries.
                                if (!dualBand) {
                                    if (Integer.parseInt(testData.getString("tubo7")) + tolerance < values.get(6).getValue()) {
                                        diffPressures += "T 7 (" + values.get(6).getValue() + "," +
                                                testData.getString("tubo7") + ")" +
                                                (values.get(6).getValue() - Integer.parseInt(testData.getString("tubo7"))) + "mb\r\n";
                                    }

                                    if (Integer.parseInt(testData.getString("tubo8")) + tolerance < values.get(7).getValue()) {
                                        diffPressures += "T 8 (" + values.get(7).getValue() + "," +
                                                testData.getString("tubo8") + ")" +
                                                (values.get(7).getValue() - Integer.parseInt(testData.getString("tubo8"))) + "mb\r\n";
                                    }

                                    if (Integer.parseInt(testData.getString("tubo9")) + tolerance < values.get(8).getValue()) {
                                        diffPressures += "T 9 (" + values.get(8).getValue() + "," +
                                                testData.getString("tubo9") + ")" +
                                                (values.get(8).getValue() - Integer.parseInt(testData.getString("tubo9"))) + "mb\r\n";
                                    }

                                    if (Integer.parseInt(testData.getString("tubo10")) + tolerance < values.get(9).getValue()) {
                                        diffPressures += "T 10 (" + values.get(9).getValue() + "," +
                                                testData.getString("tubo10") + ")" +
                                                (values.get(9).getValue() - Integer.parseInt(testData.getString("tubo10"))) + "mb\r\n";
                                    }

                                    if (Integer.parseInt(testData.getString("tubo11")) + tolerance < values.get(10).getValue()) {
                                        diffPressures += "T 11 (" + values.get(10).getValue() + "," +
                                                testData.getString("tubo11") + ")" +
                                                (values.get(10).getValue() - Integer.parseInt(testData.getString("tubo11"))) + "mb\r\n";
                                    }

                                    if (Integer.parseInt(testData.getString("tubo12")) + tolerance < values.get(11).getValue()) {
                                        diffPressures += "T 12 (" + values.get(11).getValue() + "," +
                                                testData.getString("tubo12") + ")" +
                                                (values.get(11).getValue() - Integer.parseInt(testData.getString("tubo12"))) + "mb\r\n";
                                    }
                                }

                                // In regulation mode this dialog is shown even when no tube
                                // exceeded its target, with an empty list after test_fin_ko.
                                String resultado = getResources().getString(R.string.test_fin_ko) + "\r\n" + diffPressures;
                                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                                builder.setTitle(getResources().getString(R.string.atencion));
                                builder.setMessage(resultado);
                                builder.setCancelable(false);
                                builder.setNegativeButton(R.string.aceptar, new ResetMeasurementCancelListener(this));
                            } else {
                                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                                builder.setTitle(getResources().getString(R.string.atencion));
                                builder.setCancelable(false);
                                builder.setMessage(R.string.test_fin_ok);
                                builder.setNegativeButton(R.string.aceptar, new ResetMeasurementDialogListener(this));
                            }

                            Dialog dialog = builder.create();
                            dialog.show();

                            // Borramos datos del dispositivo
                            testResultsByMac.remove(testData.getString("mac"));
                        } else if (testData.getString("tipo").equals("R") || testData.getString("tipo").equals("Z")) {
                            AlertDialog.Builder builder;

                            if (activity!=null && activity.isLoadingVisible()) {
                                activity.showLoading(false,null);
                            }

                            if (regulationMode) {
                                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                                builder.setTitle(getResources().getString(R.string.atencion));
                                builder.setMessage(R.string.regulacion_ok);
                                builder.setCancelable(false);
                                builder.setNegativeButton(R.string.aceptar, new CancelTestListener(this));
                            } else {
                                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                                builder.setTitle(getResources().getString(R.string.atencion));
                                builder.setMessage(R.string.regulacion_ko);
                                builder.setCancelable(false);
                                builder.setNegativeButton(R.string.aceptar, new CancelConnectListener(this));
                            }

                            Dialog dialog = builder.create();
                            dialog.show();
                        } else if (testData.getString("tipo").equals("S") || testData.getString("tipo").equals("SE")) {
                            // S or SE: the MAC is stored with 600, and the same number is passed
                            // to StartTestListener.
                            pendingMacs.put(testData.getString("mac"), 600);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                            builder.setTitle(getResources().getString(R.string.atencion));
                            builder.setCancelable(false);
                            builder.setMessage(R.string.test_ok);
                            builder.setNegativeButton(R.string.aceptar, new StartTestListener(this,600));

                            Dialog dialog = builder.create();
                            dialog.show();
                        } else if (testData.getString("tipo").equals("AA")) {
                            if (activity!=null) {
                                activity.showLoading(false,null);
                            }
                        }
                    } else {
                        // The reply lacked the success text; the error alert shows only while the
                        // fragment is attached.
                        if (getActivity()!=null) {
                            activity.showLoading(false,null);

                            AppUtils.showAlert(R.string.atencion, R.string.error_during_test, getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * This and the three error callbacks below act only while the loading indicator is visible; a
     * failure arriving after it was hidden shows nothing.
     */
    @Override
    public void onError(String result) {
        if (activity!=null && activity.isLoadingVisible()) {
            activity.showLoading(false,null);
            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    @Override
    public void onClientError(String result) {
        // Client error variant: same guard, with client_error.
        if (activity!=null && activity.isLoadingVisible()) {
            activity.showLoading(false,null);
            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.client_error, activity);
        }
    }

    @Override
    public void onNoNetwork(String result) {
        // No network variant: same guard, with imposibleConectar.
        if (activity!=null && activity.isLoadingVisible()) {
            activity.showLoading(false,null);
            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, activity);
        }
    }

    @Override
    public void onServerError(String result) {
        // Server error variant: same guard, with error_server_connection.
        if (activity!=null && activity.isLoadingVisible()) {
            activity.showLoading(false,null);
            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, activity);
        }
    }

    /** Called as a scan starts: the not-found check of an earlier scan would end it before it finds the bed. */
    private void cancelChecks() {
        // Handlers are emptied but not nulled; each caller creates its own new handler right
        // after.
        for (Handler h : new Handler[] {checkHandler, scanHandler, testHandler})
            if (h != null) h.removeCallbacksAndMessages(null);
    }

    /**
     * Same steps as abortIfNotFound; does nothing once deviceFound is set.
     */
    public void abortIfNoDevice() {
        if (!deviceFound) {
            AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, getActivity());
            activity.deviceConnector.disconnect();

            if (activity!=null && activity.isLoadingVisible()) {
                activity.showLoading(false,null);
            }

            notifSwitch.setEnabled(true);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Funciones para gestionar el test manual
    //------------------------------------------------------------------------------------------------------------------
    public void readDeviceInfo() {
        // Blocks the calling thread 500 ms, posts ReadInfoRunnable to the UI thread, then connects
        // with PressureStatusListener receiving data. device must already be set.
        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }

        getActivity().runOnUiThread(new ReadInfoRunnable(this));
        device.setDataListener(new PressureStatusListener(this));
        device.registerCharacteristics();
        device.connect(getActivity(), new ConnectCallback(this));
    }

    public void disconnectDevice() {
        // Disconnects only a connected device. Exceptions are ignored, so with no device chosen
        // yet the call does nothing.
        try {
            if (device.isConnected()) {
                device.disconnect(getActivity(), new ConnectionDoneCallback(this));
            }
        } catch (Exception e) {}
    }

    /**
     * Restarts the connection flow from a fresh scan.
     */
    public void retryTest() {
        startConnectionTest();
    }

    /**
     * Resets the counters and connected flag and derives dualBand from the bed type before
     * connecting. Unlike selectDevice it leaves busy unset.
     */
    public void prepareTest(CuffDevice device) {
        tickCount = 0;
        pollCount = 0;
        retryCount = 0;
        connected = false;
        dualBand = activity.selectedImatt.getBedType().equals("5");
        connectDevice(device);
    }

    /**
     * Shows progress on the UI thread, then builds 12 pressures in mb. A null list writes 10 mb to
     * all tubes, or to tubes 1 to 6 with 0 on 7 to 12 for dual band. Otherwise values come from
     * list, which must hold 6 entries for dual band and 12 otherwise.
     */
    public void applyPressures(ArrayList<Integer> list) {
        getActivity().runOnUiThread(new ShowProgressRunnable(this));

        PressureValue[] pressures = new PressureValue[12];

        if (list==null) {
            if (dualBand) {
                for (int i = 0; i < 6; i++) {
                    pressures[i] = PressureValue.fromValue(10, PressureValue.PressureUnit.mb);
                }

                for (int i = 6; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(10, PressureValue.PressureUnit.mb);
                }
            }
        } else {
            if (dualBand) {
                for (int i = 0; i < 6; i++) {
                    pressures[i] = PressureValue.fromValue(list.get(i), PressureValue.PressureUnit.mb);
                }

                for (int i = 6; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(list.get(i), PressureValue.PressureUnit.mb);
                }
            }
        }

        // TubeSaveCallback receives the original list, which may be null.
        device.readPressures(getActivity(), pressures, new TubeSaveCallback(this, list), new EmptyProgressListener(this), new DataReceivedListener(this));
    }

    /**
     * The message is regulado, or no_regulado followed by the pressures, for example "[30, 32,
     * 28]". The parameter shadows the field of the same name; both values go on to
     * SendTubeDataDialogListener.
     */
    public void showRegulationResult(boolean ok, ArrayList<Integer> tubePressures) {
        String message = "";

        if (ok) {
            message = getResources().getString(R.string.regulado);
        } else {
            message = getResources().getString(R.string.no_regulado) + " " + Arrays.toString(tubePressures.toArray());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        builder.setTitle(getResources().getString(R.string.atencion));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.aceptar, new SendTubeDataDialogListener(this, ok, tubePressures));

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps valve states to pressures: 1 becomes 127 mb and any other value 0. A null list opens
     * every valve, only tubes 1 to 6 for dual band, where tubes 7 to 12 are always 0.
     */
    public void applyValveStates(ArrayList<Integer> states) {
        PressureValue[] pressures = new PressureValue[12];

        if (states==null) {
            if (dualBand) {
                for (int i = 0; i < 6; i++) {
                    pressures[i] = PressureValue.fromValue(127, PressureValue.PressureUnit.mb);
                }

                for (int i = 6; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(127, PressureValue.PressureUnit.mb);
                }
            }
        } else {
            if (dualBand) {
                for (int i = 0; i < 6; i++) {
                    if (states.get(i) == 1) {
                        pressures[i] = PressureValue.fromValue(127, PressureValue.PressureUnit.mb);
                    } else {
                        pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                    }
                }

                for (int i = 6; i < 12; i++) {
                    pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    if (states.get(i) == 1) {
                        pressures[i] = PressureValue.fromValue(127, PressureValue.PressureUnit.mb);
                    } else {
                        pressures[i] = PressureValue.fromValue(0, PressureValue.PressureUnit.mb);
                    }
                }
            }
        }

        // RetryOnStateListener keeps the same states list, so it can send the same states again.
        device.readPressures(getActivity(), pressures,new RetryOnStateListener(this, states), new ProgressListenerAdapter(this), new DataListenerAdapter(this));
    }

    //------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------
    // Envio de avisos de averías
    // -----------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------

    public void saveVersionRecord() {
        // Builds a record of tipo AA with the version fields, local time as yyyy-MM-dd HH:mm:ss
        // and "0" for all twelve tubes. It is handed to SendResultRunnable on the UI thread; a
        // failure is only printed.
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTimeString = df.format(Calendar.getInstance().getTime());

            JSONObject todayRecords = new JSONObject();
            // Same key form as testResultsByMac: colons stripped and upper-cased.
            todayRecords.put("mac", device.getAddress().replace(":", "").toUpperCase());
            todayRecords.put("version_pic", versionPic);
            todayRecords.put("version_ble", versionBle);
            todayRecords.put("version_valv", versionValv);
            todayRecords.put("descripcion", description);
            todayRecords.put("fecha", currentDateTimeString);
            todayRecords.put("tipo", "AA");
            todayRecords.put("tubo1", "0");
            todayRecords.put("tubo2", "0");
            todayRecords.put("tubo3", "0");
            todayRecords.put("tubo4", "0");
            todayRecords.put("tubo5", "0");
            todayRecords.put("tubo6", "0");
            todayRecords.put("tubo7", "0");
            todayRecords.put("tubo8", "0");
            todayRecords.put("tubo9", "0");
            todayRecords.put("tubo10", "0");
            todayRecords.put("tubo11", "0");
            todayRecords.put("tubo12", "0");
            getActivity().runOnUiThread(new SendResultRunnable(this, todayRecords));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the device and sets busy, then re-registers, waits 500 ms on the calling thread,
     * registers characteristics and connects. ConnectStatusCallback receives the device.
     */
    public void registerAndConnect(CuffDevice device) {
        this.device = device;
        busy = true;

        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }

        notifSwitch.setEnabled(false);
        device.reregister(device);

        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }

        device.registerCharacteristics();
        device.connect(getActivity(), new ConnectStatusCallback(this, device));
    }

    /**
     * Same reset as startScanning, but the switch is always disabled and ConnectScanListener gets
     * the scan results. ExecuteChangeRunnable runs after five seconds on checkHandler.
     */
    public void startConnectionTest() {
        disconnectDevice();

        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }

        notifSwitch.setEnabled(false);
        deviceFound = false;
        busy = false;
        retryCount = 0;

        scannedDevices = new ArrayList<CuffDevice>();
        activity.deviceConnector.connect();
        activity.deviceConnector.setListener(new ConnectScanListener(this));

        cancelChecks();
        checkHandler = new Handler();
        checkHandler.postDelayed(new ExecuteChangeRunnable(this),5000);
    }

    /**
     * Same steps as abortIfNotFound; does nothing once deviceFound is set.
     */
    public void abortIfUnreachable() {
        if (!deviceFound) {
            AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, getActivity());
            activity.deviceConnector.disconnect();

            if (activity!=null && activity.isLoadingVisible()) {
                activity.showLoading(false,null);
            }

            notifSwitch.setEnabled(true);
        }
    }

    /**
     * Same dedupe and MAC match as scanAndConnect; the matched device goes to startDeviceCheck.
     */
    void scanAndCheck(CuffDevice device) {
        if (scannedDevices.size()==0) {
            scannedDevices.add(device);
        } else {
            boolean canAdd = true;

            for (int i = 0; i < scannedDevices.size(); i++) {
                if (scannedDevices.get(i).getAddress().equals(device.getAddress())) {
                    canAdd = false;
                    break;
                }
            }

            if (canAdd) {
                scannedDevices.add(device);
            } else {
                return;
            }
        }

        for (int i = 0; i < scannedDevices.size(); i++) {
            CuffDevice mDevice = scannedDevices.get(i);
            if (mDevice.getAddress().replace(":","").toUpperCase().equals(activity.selectedImatt.getMac().replace(":","").toUpperCase())){
                activity.deviceConnector.disconnect();
                deviceFound=true;
                if (!busy) startDeviceCheck(mDevice);
                break;
            }
        }
    }

    /**
     * Blocks 500 ms on the calling thread, then connects the current device with
     * TestResultListener receiving data. There is no re-registration step here, unlike
     * connectDevice.
     */
    public void readDeviceState() {
        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }

        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }

        device.setDataListener(new TestResultListener(this));
        device.registerCharacteristics();
        device.connect(getActivity(), new ConnectCompleteListener(this));
    }

    /**
     * Asks the server whether this user may run the quality test. onSuccess ("checktest") starts
     * the test on "Puede realizar el test" and otherwise shows sin_permisos.
     */
    void checkTestPermission() {
        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }
        notifSwitch.setEnabled(false);
        try {
            JSONObject params = new JSONObject();
            // The stored user's id is sent as "usuario". Any failure before the request starts
            // restores the loading indicator and switch and shows error_data_process.
            params.put("usuario", User.load(activity).getId());
            ServerRequestTask request = new ServerRequestTask(activity, "checktest", params.toString());
            request.setCallback(this);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
            activity.showLoading(false, null);
            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Proceso de conexión para test manual
    //------------------------------------------------------------------------------------------------------------------
    public void startTestRun() {
        // Third scan flow, reached after the server allows the test: shows inicio_test, uses
        // MacScanListener, and runs ConnectRunnable on testHandler after five seconds.
        disconnectDevice();

        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.inicio_test));
        }

        notifSwitch.setEnabled(false);
        deviceFound = false;
        busy = false;
        retryCount = 0;
        scannedDevices = new ArrayList<CuffDevice>();
        activity.deviceConnector.connect();
        activity.deviceConnector.setListener(new MacScanListener(this));

        cancelChecks();
        testHandler = new Handler();
        testHandler.postDelayed(new ConnectRunnable(this),5000);
    }

    /**
     * Clears statusText and connects directly, without the re-register or characteristic steps
     * used elsewhere; SessionStartCallback receives the device.
     */
    public void startDeviceCheck(CuffDevice device) {
        statusText = "";
        this.device = device;

        if (activity!=null && !activity.isLoadingVisible()) {
            activity.showLoading(true, getString(R.string.cargando));
        }

        notifSwitch.setEnabled(false);
        device.connect(getActivity(), new SessionStartCallback(this, device));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Enviar resultados del test
    //------------------------------------------------------------------------------------------------------------------
    void insertTestRecord(JSONObject jsonParams, boolean regulationOk) {
        // regulationOk and the record are stored before the request because onSuccess reads them
        // when the reply arrives. A second call before that reply replaces them, so the reply is
        // read against the newer record. For E or X with regulationOk the record needs tubo1 to
        // tubo12, or tubo1 to tubo6 for dual band.
        try {
            // Enviamos los datos al servidor

            // Activamos el mensaje de subiendo datos
            if (activity!=null && !activity.isLoadingVisible()) {
                activity.showLoading(true, getString(R.string.cargando));
            }

            regulationMode = regulationOk;
            testData = jsonParams;
            ServerRequestTask request = new ServerRequestTask(activity, "inserttestcalidad", jsonParams.toString());
            request.setCallback(this);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();

            if (activity!=null && activity.isLoadingVisible()) {
                activity.showLoading(false,null);
            }

            notifSwitch.setEnabled(true);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

}
