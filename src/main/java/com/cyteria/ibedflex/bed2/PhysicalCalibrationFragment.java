/*
 * Runs a physical calibration over BLE: it finds and pairs a CuffDevice, takes pressure readings
 * before and after the user lies down, and hands the rise on each channel to ProfileFormFragment
 * through activity.stringList. The accept button starts the flow through ConnectClickListener.
 * startMeasurement resets the counters and starts the scan with a 5 s timeout, startConnection
 * attaches the device listeners and starts pairing, and showResults turns two twelve-entry reading
 * lists into twelve strings. The enable-Bluetooth result (code 1992) and the permission result
 * (code 2179) both lead back into startMeasurement. State lives in package-private fields shared
 * with the listener classes it creates.
 */
package com.cyteria.ibedflex.bed2;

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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.util.AppUtils;

import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.PressureValue;

import java.util.ArrayList;
import java.util.List;

public class PhysicalCalibrationFragment extends Fragment {
    /**
     * Runs the connect timeout; startMeasurement replaces it and onDestroyView clears its pending
     * callbacks.
     */
    private Handler handler;
    /**
     * Scanner for the device; startMeasurement swaps in a fresh one on each run, and a null value
     * makes stopSearch do nothing.
     */
    private DeviceConnector bluetoothSearch;
    private View progressBar;
    private LinearLayout rectLayout;
    private int progress = 0;
    private TextView progressMessage;

    MainActivity2 activity;
    Bundle arguments;
    Button acceptButton;
    /**
     * Measurement flags, package-private like the fields around them so the listener classes built
     * here can reach them; startMeasurement clears measuring, lyingDown, finished and deviceFound.
     */
    boolean measuring = false, lyingDown = false, finished = false, deviceFound;
    CuffDevice bluetoothConnection;
    /**
     * showResults reads indices 0 to 11 of both lists, so each needs at least twelve readings by
     * then or it throws.
     */
    List<PressureValue> beforeReadings, afterReadings;
    /**
     * Counters zeroed by startMeasurement: attempts rises on every disconnect call, and
     * connectAttempts on every pairing started by startConnection.
     */
    int attempts, connectAttempts, occupiedCount, statusCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from the XML are not applied.
        View v = inflater.inflate(R.layout.inicio_calibracion_fisica, null);

        // Setting actionBar
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.nuevo_perfil));


        // Holds a connector before any measurement, so onDestroyView and stopSearch have one to
        // stop even before the first startMeasurement.
        bluetoothSearch = new DeviceConnector(activity);
        progressBar = v.findViewById(R.id.progress_bar);
        // The fragment's own progress bar stays hidden; progress is shown through
        // activity.setProgressVisible instead.
        progressBar.setVisibility(View.GONE);
        rectLayout = (LinearLayout) v.findViewById(R.id.rect);

        progressMessage = (TextView) v.findViewById(R.id.txtProgressMessage);

        progressMessage.setText("");
        progressMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLineList));

        acceptButton = (Button) v.findViewById(R.id.bttn_acept);
        acceptButton.setOnClickListener(new ConnectClickListener(this));

        // Kept so showResults can pass the same bundle on to ProfileFormFragment.
        arguments = getArguments();


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1992 is the request code requestBluetoothEnable uses; on refusal, a non-cancelable
        // dialog leaves BluetoothNeededOkListener as the only way out.
        if (requestCode == 1992) {

            if (resultCode == Activity.RESULT_OK) {
                startMeasurement();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.message_needed_blutooth);
                builder.setIcon(R.drawable.icono_120);
                builder.setNegativeButton(R.string.aceptar, new BluetoothNeededOkListener(this));
                final Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }


    @Override
    public void onDestroyView() {

        // Disconnect runs first, while bluetoothConnection and activity are still set. Pending
        // timeout callbacks are then dropped so ConnectTimeoutTask cannot run after the view is
        // gone. Last, the scanner is stopped and nulled, which makes a later stopSearch a no-op.
        disconnect();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (bluetoothSearch != null) {
            bluetoothSearch.disconnect();
            bluetoothSearch = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 2179 is the permission request, and only the first result is checked. If it is granted
        // but location services are off, the settings dialog shows instead of measuring; if denied
        // on API 23+, the progress hides and permission is asked again, and below 23 nothing
        // happens.
        if (requestCode == 2179) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (!AppUtils.isLocationEnabled(getContext())) {

                    AppUtils.showLocationSettingsDialog(this);

                } else {

                    startMeasurement();

                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    activity.setProgressVisible(false, "");
                    new PermissionHelper(getContext()).requestLocationPermission();
                }
            }
        }
    }

    /**
     * Resets the counters and starts searching for the BLE device, with a connection timeout
     */
    public void startMeasurement() {

            // Does nothing before onCreateView has set activity.
            if (activity != null) {
                bluetoothSearch = new DeviceConnector(getActivity());
                attempts = 0;
                connectAttempts = 0;
                occupiedCount = 0;
                statusCount = 0;
                // A new measurement takes a new empty-bed reading and asks again to lie down.
                measuring = lyingDown = finished = false;

                // Shows the progress only if it is hidden, so an existing message is not replaced.
                if (!activity.isProgressVisible() && getActivity() != null && getActivity().getResources() != null)
                    activity.setProgressVisible(true, getActivity().getResources().getString(R.string.conectando));

                // disconnect also increments attempts, so when a connection was still open,
                // attempts is 1 rather than 0 after the reset above.
                if (bluetoothConnection != null && bluetoothConnection.isConnected()) {
                    disconnect();
                }
                // Cleared on every start so that stopSearch can show its message
                // again.
                deviceFound = false;
                final int CONNECT_TIMEOUT_MILLIS = 5000;
                occupiedCount = 0;

                if (bluetoothSearch != null) {
                    // Scan results reach this fragment through ScanResultHandler.
                    bluetoothSearch.connect();
                    bluetoothSearch.setListener(new ScanResultHandler(this));
                }
                // The timeout of an earlier search would end this one before it finds the bed.
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                // After 5000 ms ConnectTimeoutTask runs, unless this handler's callbacks are
                // cleared first.
                handler.postDelayed(new ConnectTimeoutTask(this), CONNECT_TIMEOUT_MILLIS);
            }
    }

    /**
     * Tries to establish the connection with BLE device
     */
    final void startConnection() {

        if (!activity.isProgressVisible() && getActivity() != null && getActivity().getResources() != null)
            activity.setProgressVisible(true, getActivity().getResources().getString(R.string.conectando));

        // With no bluetoothConnection set, it reports that it could not connect and leaves through
        // the activity's back press.
        if (bluetoothConnection == null) {
            AppUtils.showMessage(R.string.atencion, R.string.imposibleConectar, getActivity());
            activity.onBackPressed();
        } else {
            bluetoothConnection.setStatusListener(new SensorListListener(this));
            bluetoothConnection.setReadingListener(new EmptyMessageListener(this));
            bluetoothConnection.reregister(bluetoothConnection);
            try {
                // Blocks the calling thread for one second between re-registering and registering
                // characteristics; an interrupt is ignored.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            // Counted before pairing starts, so the count includes attempts that later fail.
            connectAttempts++;
            bluetoothConnection.registerCharacteristics();
            bluetoothConnection.startPairing(activity, new ConnectStateListener(this));

        }
    }

    /**
     * Disconnects from the BLE device
     */
    final void disconnect() {
        // Counted on every call, even when nothing is connected.
        attempts++;
        try {
            // Only an open connection is handed to startSimpleTask with ReconnectStateListener;
            // exceptions are printed and swallowed.
            if (bluetoothConnection != null && bluetoothConnection.isConnected())
                bluetoothConnection.startSimpleTask(activity, new ReconnectStateListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the result of the pressure readings, to be displayed in the next View
     */
    public void showResults() {
        disconnect();
        if (activity.isProgressVisible())
            activity.setProgressVisible(false, null);

        int diferencia1, diferencia2, diferencia3, diferencia4, diferencia5, diferencia6, diferencia7,
                diferencia8, diferencia9, diferencia10, diferencia11, diferencia12;

        // Each channel's value is after minus before, by position: index 0 of both lists gives
        // diferencia1, and index 11 gives diferencia12.
        diferencia1 = afterReadings.get(0).getValue() - beforeReadings.get(0).getValue();
        diferencia2 = afterReadings.get(1).getValue() - beforeReadings.get(1).getValue();
        diferencia3 = afterReadings.get(2).getValue() - beforeReadings.get(2).getValue();
        diferencia4 = afterReadings.get(3).getValue() - beforeReadings.get(3).getValue();
        diferencia5 = afterReadings.get(4).getValue() - beforeReadings.get(4).getValue();
        diferencia6 = afterReadings.get(5).getValue() - beforeReadings.get(5).getValue();
        diferencia7 = afterReadings.get(6).getValue() - beforeReadings.get(6).getValue();
        diferencia8 = afterReadings.get(7).getValue() - beforeReadings.get(7).getValue();
        diferencia9 = afterReadings.get(8).getValue() - beforeReadings.get(8).getValue();
        diferencia10 = afterReadings.get(9).getValue() - beforeReadings.get(9).getValue();
        diferencia11 = afterReadings.get(10).getValue() - beforeReadings.get(10).getValue();
        diferencia12 = afterReadings.get(11).getValue() - beforeReadings.get(11).getValue();

        // Negative rises clamp to zero: before 40 and after 25 gives -15, stored as 0, while
        // before 10 and after 35 gives 25.
        if (diferencia1 < 0) diferencia1 = 0;
        if (diferencia2 < 0) diferencia2 = 0;
        if (diferencia3 < 0) diferencia3 = 0;
        if (diferencia4 < 0) diferencia4 = 0;
        if (diferencia5 < 0) diferencia5 = 0;
        if (diferencia6 < 0) diferencia6 = 0;
        if (diferencia7 < 0) diferencia7 = 0;
        if (diferencia8 < 0) diferencia8 = 0;
        if (diferencia9 < 0) diferencia9 = 0;
        if (diferencia10 < 0) diferencia10 = 0;
        if (diferencia11 < 0) diferencia11 = 0;
        if (diferencia12 < 0) diferencia12 = 0;

        // The list is replaced on each call. It gets twelve entries for "ambos", "izquierdo" or
        // "derecho", and stays empty for any other value. A null selectedSide throws.
        activity.stringList = new ArrayList<>();

        // "ambos" keeps all twelve values in channel order.
        if (activity.selectedSide.equals("ambos")) {

            activity.stringList.add(String.valueOf(diferencia1));
            activity.stringList.add(String.valueOf(diferencia2));
            activity.stringList.add(String.valueOf(diferencia3));
            activity.stringList.add(String.valueOf(diferencia4));
            activity.stringList.add(String.valueOf(diferencia5));
            activity.stringList.add(String.valueOf(diferencia6));
            activity.stringList.add(String.valueOf(diferencia7));
            activity.stringList.add(String.valueOf(diferencia8));
            activity.stringList.add(String.valueOf(diferencia9));
            activity.stringList.add(String.valueOf(diferencia10));
            activity.stringList.add(String.valueOf(diferencia11));
            activity.stringList.add(String.valueOf(diferencia12));

        } else if (activity.selectedSide.equals("izquierdo")) {

            // "izquierdo" uses channels 1 to 6, each written twice: rises of 5 and 7 on the first
            // two give "5","5","7","7" and so on.
            activity.stringList.add(String.valueOf(diferencia1));
            activity.stringList.add(String.valueOf(diferencia1));
            activity.stringList.add(String.valueOf(diferencia2));
            activity.stringList.add(String.valueOf(diferencia2));
            activity.stringList.add(String.valueOf(diferencia3));
            activity.stringList.add(String.valueOf(diferencia3));
            activity.stringList.add(String.valueOf(diferencia4));
            activity.stringList.add(String.valueOf(diferencia4));
            activity.stringList.add(String.valueOf(diferencia5));
            activity.stringList.add(String.valueOf(diferencia5));
            activity.stringList.add(String.valueOf(diferencia6));
            activity.stringList.add(String.valueOf(diferencia6));

        } else if (activity.selectedSide.equals("derecho")) {

            // "derecho" does the same with channels 7 to 12.
            activity.stringList.add(String.valueOf(diferencia7));
            activity.stringList.add(String.valueOf(diferencia7));
            activity.stringList.add(String.valueOf(diferencia8));
            activity.stringList.add(String.valueOf(diferencia8));
            activity.stringList.add(String.valueOf(diferencia9));
            activity.stringList.add(String.valueOf(diferencia9));
            activity.stringList.add(String.valueOf(diferencia10));
            activity.stringList.add(String.valueOf(diferencia10));
            activity.stringList.add(String.valueOf(diferencia11));
            activity.stringList.add(String.valueOf(diferencia11));
            activity.stringList.add(String.valueOf(diferencia12));
            activity.stringList.add(String.valueOf(diferencia12));
        }

        // Opens ProfileFormFragment with the bundle this fragment received; the computed values
        // travel only in activity.stringList.
        activity.openFragmentWithArgs(ProfileFormFragment.class.getName(), "ResultPerfilFragment", true, R.id.inicio_calibracion_fisica, arguments);
    }

    /**
     * Check if Bluetooth is enabled on Smartphone
     *
     * @return true if Bluetooth is enabled<br>
     * false if device not has Bluetooth<br>
     * false if Bluetooth is not enabled
     */
    final boolean isBluetoothEnabled() {

        // Needs the fragment attached, since getActivity() is dereferenced directly.
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        boolean enabled = false;

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            enabled = true;

        return enabled;
    }

    /**
     * Starts a new a request to enable Bluetooth
     */
    final void requestBluetoothEnable() {
        // The answer returns to onActivityResult under request code 1992.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1992);
    }

    /**
     * Displays a dialog to notify the user to lie down on the bed
     */
    final void showLieDownDialog() {
        // Hides the progress first, and the dialog cannot be cancelled, so LieDownOkListener is
        // the only way on.
        if (activity.isProgressVisible())
            activity.setProgressVisible(false, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.atencion);
        builder.setMessage(R.string.tumbese_en_cama);
        builder.setIcon(R.drawable.icono_120);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.aceptar, new LieDownOkListener(this));
        builder.create().show();
    }

    /**
     * Shows a dialog when there is no presence detected on bed
     */
    final void showNoPresenceDialog() {
        // Non-cancelable: the user either retries through ReconnectDialogListener or leaves
        // through ExitDialogListener.
        if (activity.isProgressVisible())
            activity.setProgressVisible(false, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.atencion);
        builder.setMessage(R.string.no_presence_detected);
        builder.setIcon(R.drawable.icono_120);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aceptar, new ReconnectDialogListener(this));
        builder.setNegativeButton(R.string.cancelar, new ExitDialogListener(this));
        builder.create().show();
    }

    /**
     * Stops the device search, and shows an alert if no device was found
     */
    public void stopSearch() {

        // Null after onDestroyView, in which case nothing happens.
        if (bluetoothSearch != null) {
            bluetoothSearch.disconnect();

            // The message is skipped while deviceFound is set; startMeasurement clears it.
            if (getActivity() != null && !deviceFound) {

                if (activity.isProgressVisible() && getActivity().getResources() != null)
                    activity.setProgressVisible(false, null);

                // A fresh connector replaces the stopped one before the failure message is shown.
                bluetoothSearch = new DeviceConnector(getActivity());
                AppUtils.showMessage(R.string.atencion, R.string.imposible_conectar, getActivity());
            }
        }
    }

}
