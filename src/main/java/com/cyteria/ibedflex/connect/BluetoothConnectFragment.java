/*
 * Drives a screen that picks a side (izquierdo, derecho or ambos), scans over Bluetooth for the
 * mattress in activity.selectedImatt, connects to it and runs the stop task for that side.
 * startScanning resets the scan state, starts activity.deviceConnector with a
 * DeviceConnectedListener and arms a 10-second ScanTimeoutRunnable. addFoundDevice collects
 * scanned devices and calls connectDevice on the first address match. connectDevice runs
 * startClockSync, whose RetryConnectListener moves on to connectBySide, and the stop listeners
 * report the result or fall back to connectWithRetry. The package-private fields device, found,
 * attempts and activity are read and written directly by those listener classes.
 */
package com.cyteria.ibedflex.connect;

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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.device.CuffDevice;
import app.device.DeviceConnector;
import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.util.AppUtils;

import java.util.ArrayList;

public class BluetoothConnectFragment extends Fragment {

    /**
     * Set by connectDevice and cleared only by startScanning, so addFoundDevice starts at most one
     * connection per scan.
     */
    private boolean connecting;
    /**
     * Device being connected. connectDevice sets it, the stop listeners and stopScanning read it,
     * and onStop clears it.
     */
    CuffDevice device;
    /**
     * Cleared by startScanning and set when a scanned address matches. checkConnectionFound alerts
     * only while it is still false.
     */
    boolean found;
    /**
     * Devices seen in the current scan, kept unique by address. startScanning replaces it with an
     * empty list.
     */
    private ArrayList<CuffDevice> devices;
    MainActivity2 activity;
    /**
     * Set here only when bed type "5" forces ambos.
     */
    boolean sideChosen = false;

    /**
     * Holds the pending scan timeout. onStop and startScanning drop its callbacks so an old
     * timeout does not fire later.
     */
    private Handler scanHandler;

    RadioButton izquierdo, derecho, ambos;
    RadioGroup radio_lecho;
    Button buttonNext;
    ImageView lecho_sesiones;

    /**
     * Failed clock-sync count, incremented by RetryConnectListener, which shows the retry dialog
     * when it reaches 5. Reset in onCreateView and startScanning.
     */
    int attempts = 0;

    /**
     * Ignores a device whose address is already stored. It then compares each stored address
     * against the selected mattress MAC, with colons removed and upper-cased on both sides. For
     * example, "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF" both become "AABBCCDDEEFF" and match.
     */
    void addFoundDevice(CuffDevice dev) {

        if (devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++) {
                CuffDevice existing = devices.get(i);
                if (existing.getAddress().equals(dev.getAddress())) {
                    return;
                }
            }
        }

        devices.add(dev);

        // Connect as soon as a scanned device matches the selected mattress
        for (int z = 0; z < devices.size(); z++) {
            CuffDevice candidate = devices.get(z);
            String address = candidate.getAddress();
            String plainAddress = address.replace(":", "");
            plainAddress = plainAddress.toUpperCase();

            if (plainAddress.equals(activity.selectedImatt.getMac().replace(":", "").toUpperCase())) {
                // The scanning connector is disconnected on every match, but connectDevice is
                // skipped while a connection is already under way.
                activity.deviceConnector.disconnect();
                found = true;
                if (!connecting) {
                    connectDevice(candidate);
                }
                break;
            }
        }
    }

    /**
     * Starts the stop task for the side stored in activity.selectedSide. Any other value starts
     * nothing.
     */
    void connectBySide(CuffDevice device) {

        if (activity.isProgressVisible() && getActivity() != null
                && getActivity().getResources() != null) {
            activity.setProgressVisible(true, getActivity()
                    .getResources().getString(R.string.cargando));
        }

        // The task runs on this.device, the field set by connectDevice. Each side gets its own
        // listener: SessionStopListener, SessionSideListener or ConnectStateListener.
        if (activity.selectedSide.equals("izquierdo")) {
            this.device.runStopLeftTask(getActivity(), new SessionStopListener(
                    this));
        } else if (activity.selectedSide.equals("derecho")) {
            this.device.runStopTask(getActivity(), new SessionSideListener(
                    this));
        } else if (activity.selectedSide.equals("ambos")) {
            this.device.runStopBothTask(getActivity(), new ConnectStateListener(this));

        }
    }

    /**
     * Returns false both when there is no Bluetooth adapter and when it is off.
     */
    final boolean isBluetoothEnabled() {
        BluetoothManager btMgr = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btMgr.getAdapter();
        return btAdapter != null && btAdapter.isEnabled();
    }

    /**
     * The user's answer arrives in onActivityResult under the same request code, 1992.
     */
    final void requestBluetoothEnable() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, 1992);
    }

    /**
     * Tears down the connection, the pending timeout and the progress indicator. Exceptions while
     * disconnecting or rebuilding the connector are swallowed so the progress can still be hidden.
     */
    @Override
    public void onStop() {
        stopScanning();

        // Cleared only after stopScanning, which needs the device to disconnect it.
        device = null;

        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler = null;
        }

        try {
            if (activity != null) {
                activity.deviceConnector.disconnect();

                if (getActivity() != null) {
                    // A fresh DeviceConnector replaces the disconnected one, so deviceConnector
                    // never points at a closed connector.
                    activity.deviceConnector = new DeviceConnector(
                            getActivity());
                }
            }
        } catch (Exception e) {
        }

        if (activity.isProgressVisible()) {
            activity.setProgressVisible(false, null);
        }

        super.onStop();
    }

    /**
     * Inflates the layout, wires the side RadioGroup and the next button, and enables side radios
     * by bed type. It also creates the DeviceConnector and the empty devices list that
     * startScanning and addFoundDevice rely on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.detener_sesion, null);

        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.detener_sesion));

        lecho_sesiones = (ImageView) v.findViewById(R.id.img_lecho);

        izquierdo = (RadioButton) v.findViewById(R.id.izquierdo);
        derecho = (RadioButton) v.findViewById(R.id.derecho);
        ambos = (RadioButton) v.findViewById(R.id.ambos);

        radio_lecho = (RadioGroup) v.findViewById(R.id.radio_lecho);
        radio_lecho.setOnCheckedChangeListener(new SideCheckListener(this));

        buttonNext = (Button) v.findViewById(R.id.button_next);

        buttonNext.setOnClickListener(new ScanButtonClickListener(this));



        // Types "1" and "5" leave only ambos enabled, "2" disables derecho and ambos, "3" disables
        // izquierdo and ambos, and "4" enables all three. Any other value leaves the radios as the
        // layout set them.
        if (activity.selectedImatt.getBedType().equals("1")) {

            izquierdo.setEnabled(false);
            derecho.setEnabled(false);
            ambos.setEnabled(true);

        } else if (activity.selectedImatt.getBedType().equals("2")) {

            derecho.setEnabled(false);
            ambos.setEnabled(false);

        } else if (activity.selectedImatt.getBedType().equals("3")) {

            izquierdo.setEnabled(false);
            ambos.setEnabled(false);

        } else if (activity.selectedImatt.getBedType().equals("4")) {

            izquierdo.setEnabled(true);
            derecho.setEnabled(true);
            ambos.setEnabled(true);

        } else if (activity.selectedImatt.getBedType().equals("5")) {

            izquierdo.setEnabled(false);
            derecho.setEnabled(false);
            ambos.setEnabled(true);

            // Type "5" also preselects ambos, shows the single-bed image and hides all three
            // radios, so the user has no side to choose.
            activity.selectedSide = "ambos";
            sideChosen = true;

            lecho_sesiones.setImageResource(R.drawable.cama_simple_selec);

            izquierdo.setVisibility(View.INVISIBLE);
            derecho.setVisibility(View.INVISIBLE);
            ambos.setVisibility(View.INVISIBLE);

        }

        activity.deviceConnector = new DeviceConnector(getActivity());
        devices = new ArrayList<>();

        attempts = 0;

        return v;
    }

    /**
     * Scans if the user turned Bluetooth on. Otherwise it shows a non-cancelable dialog whose one
     * button is handled by BluetoothDeniedClickListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1992) {
            if (resultCode == Activity.RESULT_OK) {
                startScanning();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);

                builder.setTitle(R.string.info);
                builder.setMessage(R.string.message_needed_blutooth);
                builder.setIcon(R.drawable.icono_120);
                builder.setNegativeButton(R.string.aceptar, new BluetoothDeniedClickListener(this));

                Dialog d = builder.create();
                d.setCancelable(false);
                d.show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as denied. When granted, scanning starts only if GPS is on,
        // otherwise the GPS dialog is shown. When denied on API 23 or later, progress is hidden
        // and location permission is requested again.
        if (requestCode == 2179) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(AppUtils.isGpsEnabled(getContext()))
                {
                    startScanning();
                }
                else
                {
                    AppUtils.showGpsDialog(this);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.setProgressVisible(false, "");
                    PermissionHelper permissionHelper = new PermissionHelper(getContext());

                    permissionHelper.requestLocationPermission();
                }
            }
        }
    }

    /**
     * Counts stop-task failures for connectWithRetry, separately from attempts.
     */
    private int retryCount = 0;

    /**
     * Each call counts one failure. Calls 1 to 4 rerun connectBySide. The 5th resets the count to
     * 0, hides progress and, if attached, offers a retry or cancel dialog.
     */
    public void connectWithRetry(CuffDevice device) {

        retryCount++;
        if (retryCount == 5) {
            retryCount = 0;
            if (activity.isProgressVisible()) {
                activity.setProgressVisible(false, null);
            }

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.DialogCustomTheme);
                builder.setTitle(R.string.atencion);
                builder.setMessage(R.string.imposible_conectar);
                builder.setPositiveButton(R.string.reintentar, new RetryScanClickListener(this));
                builder.setNegativeButton(R.string.cancelar, new DismissClickListener(this));
                builder.create().show();
            }
        } else {

            connectBySide(device);
        }
    }

    /**
     * Sets device and connecting before clock sync so addFoundDevice will not start a second
     * connection. RetryConnectListener then continues with connectBySide or calls this method
     * again.
     */
    public void connectDevice(CuffDevice device) {

        this.device = device;
        connecting = true;

        if (!activity.isProgressVisible() && getActivity() != null
                && getActivity().getResources() != null) {
            activity.setProgressVisible(true, getActivity()
                    .getResources().getString(R.string.cargando));
        }

        device.startClockSync(getActivity(), new RetryConnectListener(this,
                device), new ScanProgressListener(this));
    }

    /**
     * Does nothing once a match was found or when the fragment is detached. Otherwise it alerts,
     * disconnects the scanner and hides progress.
     */
    public void checkConnectionFound() {

        if (!found) {

            if (getActivity() == null)
                return;

            AppUtils.showAlert(R.string.atencion,
                    R.string.imposible_conectar, getActivity());

            activity.deviceConnector.disconnect();

            if (activity.isProgressVisible()) {
                activity.setProgressVisible(false, null);
            }
        }
    }

    /**
     * Shows progress, then resets found, connecting, attempts and the device list before starting
     * the connector, so matches from an earlier scan cannot carry over.
     */
    public void startScanning() {

        if (!activity.isProgressVisible() && getActivity() != null
                && getActivity().getResources() != null) {
            activity.setProgressVisible(true, getActivity()
                    .getResources().getString(R.string.cargando));
        }

        stopScanning();

        found = false;
        connecting = false;
        attempts = 0;

        devices = new ArrayList<>();
        activity.deviceConnector.connect();

        activity.deviceConnector.setListener(new DeviceConnectedListener(this));

        // The timeout of an earlier scan would end this one before it finds the bed.
        if (scanHandler != null) scanHandler.removeCallbacksAndMessages(null);
        scanHandler = new Handler();
        scanHandler.postDelayed(new ScanTimeoutRunnable(this), 10000);

    }

    /**
     * Disconnects the current device only if it reports connected, with CompletionListener as
     * callback. Any exception, including one from having no device set, is ignored.
     */
    public void stopScanning() {

        try {

            if (device.isConnected()) {
                device.disconnect(getActivity(), new CompletionListener(
                        this));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Called on a STOPPED result. It hides progress, then shows the stopped-session alert only
     * while attached.
     */
    public void showStoppedSession() {

        if (activity.isProgressVisible()) {
            activity.setProgressVisible(false, null);
        }

        if (getActivity() != null)
            AppUtils.showAlert(R.string.info, R.string.stopped_session, getActivity());
    }
}
