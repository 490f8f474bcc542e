/*
 * Form screen that registers a new imatt on the server. onCreateView wires the views, computes a
 * first serialMode and starts the location lookup, either directly or after the permission
 * request. saveImatt validates the form and posts it to "insertimatt" with this fragment as
 * ResultCallback. onSuccess then builds the local Imatt, makes it host.selectedImatt and shows the
 * follow-up dialog, while the four error callbacks hide the progress and alert. As a
 * LocationListener it copies the first network fix into the coordinate fields and unregisters, and
 * onPause unregisters too.
 */
package com.cyteria.ibedflex.bed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Form for registering a new imatt. The name is typed, the serial comes from host.searchText, and
 * the coordinates are filled from the network location provider.
 */
public class NewBedDetailsFragment extends android.support.v4.app.Fragment implements ResultCallback, LocationListener {

    EditText nameEdit;
    EditText latitudeEdit;
    EditText longitudeEdit;
    Button addButton;
    /**
     * Set in onCreateView and read by every other method, so it is null until the view has been
     * created.
     */
    MainActivity2 host;
    /**
     * Set only in requestLocation once the permission is confirmed, so it stays null when location
     * was never requested; onPause checks for that.
     */
    private LocationManager locationManager;
    /**
     * Shared state: saveImatt computes it before sending, and onSuccess reads it again to build
     * the local Imatt.
     */
    private int serialMode = 0;


    public NewBedDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mis_camas_nueva_cama, null);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        host = (MainActivity2) getActivity();
        host.setToolbarTitle(getString(R.string.nueva_cama));
        nameEdit = rootView.findViewById(R.id.imatt_name);
        nameEdit.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this.getActivity(), R.color.colorPrimary2));
        nameEdit.setHint(getResources().getString(R.string.nombre_cama));
        longitudeEdit = rootView.findViewById(R.id.imatt_loc_x);
        latitudeEdit = rootView.findViewById(R.id.imatt_loc_y);
        addButton = rootView.findViewById(R.id.button_add_imatt);
        addButton.setOnClickListener(new AddBedClickListener(this));
        // Here only "90" maps to mode 5. saveImatt recomputes the mode and also maps "120", so the
        // value sent is always the one saveImatt computes.
        serialMode = 0;
        // Example: width "140" with bedMode "F4" gives 4, while "F2o3" matches no branch and
        // leaves 0.
        if (host.mattressWidth.equals("90")) serialMode = 5;
        else if (host.bedMode.equals("F1")) serialMode = 1;
        else if (host.bedMode.equals("F2")) serialMode = 2;
        else if (host.bedMode.equals("F3")) serialMode = 3;
        else if (host.bedMode.equals("F4")) serialMode = 4;

        // 11 is the request code for coarse location. Without the permission, requestLocation is
        // not called here and the coordinate fields stay as typed.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: onCreateView returns at once, and a grant reaches
            // onRequestPermissionsResult, which then calls requestLocation.
            android.support.v4.app.ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    11);
        } else {
            requestLocation();
        }

        return rootView;
    }

    /**
     * The validation steps run in order, and each failure shows an alert and returns before the
     * progress appears or anything is sent. Once they pass, the progress is shown and the request
     * is started; the outcome arrives later through onSuccess or one of the error callbacks.
     */
    final void saveImatt() {
        String bedName = nameEdit.getText().toString();
        String serialNumber = host.searchText;
        String x = longitudeEdit.getText().toString();
        String y = latitudeEdit.getText().toString();
        // Serial rules: not blank, exactly 12 characters, and parseable as hex. "A1B2C3D4E5F6"
        // passes. "A1B2C3D4E5FG" fails the hex check.
        if (bedName.trim().equals("") || serialNumber.trim().equals("")) {
            AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, getActivity());
            return;
        }
        // Length is checked on the untrimmed text, so " A1B2C3D4E5F" with a leading space passes
        // here and then fails the hex check.
        if (serialNumber.length() != 12) {
            AppUtils.showAlert(R.string.atencion, R.string.num_serie_incorrecto, getActivity());
            return;
        }
        if (!isHexSerial(serialNumber)) {
            AppUtils.showAlert(R.string.atencion, R.string.num_serie_incorrecto, getActivity());
            return;
        }
        // Shown before the try so that both the catch below and the reply callbacks can hide it.
        host.setProgressVisible(true, getString(R.string.cargando));
        try {
            // Recomputed from the host's current texts. mattressWidth takes precedence: "120" gives 5
            // whatever bedMode is; "140" with "F3" gives 3; no match gives 0. onSuccess reads
            // this field again, so the local Imatt gets the same mode.
            serialMode = 0;
            if (host.mattressWidth.equals("90") || host.mattressWidth.equals("120"))
                serialMode = 5;
            else if (host.bedMode.equals("F1"))
                serialMode = 1;
            else if (host.bedMode.equals("F2"))
                serialMode = 2;
            else if (host.bedMode.equals("F3"))
                serialMode = 3;
            else if (host.bedMode.equals("F4"))
                serialMode = 4;
            String modoFunc = String.valueOf(serialMode);
            User u = User.load(getActivity());
            // JSONObject.put declares JSONException. Any exception from here on hides the progress
            // and shows error_data_process, and an exception before execute means no request is
            // sent.
            JSONObject jo = new JSONObject();
            jo.put("nombre", bedName);
            jo.put("nro_serie", serialNumber);
            jo.put("usuario", u.getId());
            // Coordinates are sent as the text in the fields and may be empty.
            jo.put("coord_x", x);
            jo.put("coord_y", y);
            // Sent as text, so mode 5 becomes "5"; the width is sent as the host's raw text.
            jo.put("modo_funcionamiento", modoFunc);
            jo.put("anchura_colchon", host.mattressWidth);
            // This endpoint name must match the case label in onSuccess, which handles only
            // "insertimatt".
            ServerRequestTask srt = new ServerRequestTask(host, "insertimatt", jo.toString());
            // The listener is set before execute, so every outcome is routed back to this
            // fragment.
            srt.setListener(this);
            srt.execute();
        } catch (Exception e) {
            if (host.isProgressVisible())
                host.setProgressVisible(false, null);
            if (getActivity() != null)
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Accepts exactly what Long.parseLong accepts in base 16. After the 12-character check, the
     * largest value FFFFFFFFFFFF is 281474976710655, well inside a long, so only non-hex
     * characters fail.
     */
    private static boolean isHexSerial(String inputText) {
        try {
            // Long.parseLong also takes one leading '+' or '-', so "-A1B2C3D4E5F", which is 12
            // characters, parses and passes.
            Long.parseLong(inputText, 16);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * onError, onClientError, onNoNetwork and onServerError share one shape: they hide the
     * progress unconditionally, then alert only while the fragment is still attached, each with
     * its own message.
     */
    @Override
    public void onError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
    }

    @Override
    public void onSuccess(String response, String endpoint) {
        // Only "insertimatt" is handled; a reply for any other endpoint does nothing, not even
        // hiding the progress.
        switch (endpoint) {
            case "insertimatt": {
                if (host.isProgressVisible()) host.setProgressVisible(false, null);
                // Name, serial and coordinates are read again when the reply arrives, so the local
                // Imatt holds whatever the form and host hold at that moment.
                String bedName = nameEdit.getText().toString();
                String serialNumber = host.searchText;
                String x = longitudeEdit.getText().toString();
                String y = latitudeEdit.getText().toString();
                String modoFunc = String.valueOf(serialMode);
                JSONObject jResponse;
                try {
                    // A reply that is not valid JSON throws here and ends in the
                    // problemas_insert_imatt alert below; the progress was already hidden above.
                    jResponse = new JSONObject(response);
                    // The new id comes only from the "Id imatt" key. Without it, the insert is
                    // reported as failed.
                    if (jResponse.has("Id imatt")) {
                        String imattId = jResponse.getString("Id imatt");
                        // The mode comes from serialMode as last set by saveImatt, and the width
                        // from the host's current text.
                        Imatt imatt = new Imatt(imattId, bedName, serialNumber, x, y, modoFunc, host.mattressWidth, "", "", "", "", "");
                        host.selectedImatt = imatt;
                        host.macAddress = imatt.getMacAddress();

                        // If the fragment is detached, the host fields are still updated but
                        // nothing is saved.
                        if (getActivity() != null) {
                            AppUtils.saveSelectedImatt(imatt, getActivity());
                        }
                        if (host.imattList.size() == 0) {
                            host.imattList.add(imatt);
                        }
                        // Leaving the host list empty makes BedsFragment fetch from the server the
                        // next time it opens.
                        host.imattList = new ArrayList<>();
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(host,
                                R.style.DialogCustomTheme);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.insert_imatt_ok_seguir);
                        builder.setIcon(R.drawable.icono_120);
                        // Not cancelable, so the dialog closes only through configure or cancel,
                        // and both save the active bed.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.configurar,
                                new ConfigureDialogClickListener(this));
                        builder.setNegativeButton(R.string.cancelar,
                                new CancelDialogClickListener(this));
                        builder.create().show();
                    } else {
                        // A valid JSON reply without "Id imatt" leaves host.selectedImatt,
                        // host.macAddress and the list unchanged.
                        AppUtils.showAlert(R.string.atencion, R.string.problemas_insert_imatt, getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showAlert(R.string.atencion, R.string.problemas_insert_imatt, getActivity());
                }
                break;
            }
        }
    }

    @Override
    public void onClientError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
    }

    /**
     * Checks NETWORK_PROVIDER. If it is off, location settings open and no updates are registered.
     */
    public void requestLocation() {
        // Called from onCreateView when the permission is already held, and from
        // onRequestPermissionsResult after a grant; getActivity is used without a check, so the
        // fragment must be attached.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!networkEnabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // With the provider off, this call only opens the settings screen; nothing in this
            // class calls requestLocation again afterwards.
            startActivity(intent);
        } else {
            // Checked again because requestLocationUpdates throws SecurityException without the
            // permission.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Kept in the field so that onLocationChanged and onPause can remove this same
                // listener.
                this.locationManager = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                // Zero minimum time and distance request every update. onLocationChanged
                // unregisters after the first fix.
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        }
    }

    /** MainActivity2 hands on the result of the request made in onCreateView (code 11). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted; then nothing happens, and the
        // coordinate fields keep whatever was typed.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Longitude fills imatt_loc_x and latitude fills imatt_loc_y; they are sent as coord_x and
        // coord_y.
        longitudeEdit.setText(location.getLongitude() + "");
        latitudeEdit.setText(location.getLatitude() + "");
        // locationManager is non-null here, since updates only arrive after requestLocation set it
        // before registering.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Only the first fix is used.
            locationManager.removeUpdates(this);
        }
    }

    /**
     * The three provider callbacks are required by LocationListener and do nothing, so a provider
     * being turned on or off later is ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onPause() {
        // Updates stop whenever the fragment pauses, and this class has no onResume to restart
        // them, so a fix that has not arrived by then is not requested again here.
        super.onPause();
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null)
                locationManager.removeUpdates(this);
        }
    }

}
