/*
 * The fragment sends a new bed down one of two paths, each of which may first pass through a
 * permission result and then an activity result. The search path goes through startBedSearch,
 * which opens DeviceListFragment at once when Bluetooth is on, or asks the system to turn it on
 * and resumes in onActivityResult under request code 1992. The QR path starts a QR-only ZXing
 * scan. Its result is parsed in onActivityResult, stored in scannedCode and shown in a
 * non-cancelable dialog whose buttons go to ConfirmCodeListener and CancelCodeListener. Both paths
 * read the activity field, so they depend on onCreateView having run.
 */
package com.cyteria.ibedflex.bed;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Starting screen for a new bed, offering a Bluetooth device search or a QR scan.
 * ConfirmCodeListener calls equals on confirmedCode, so both strings start empty and are kept
 * non-null.
 */
public class BedSearchFragment extends Fragment {

    public static String FRAGMENT_TAG = "SeleccionBusquedaFragment";
    /**
     * Set in onCreateView. onActivityResult, onRequestPermissionsResult and startBedSearch
     * dereference it, so they need the view to have been created first.
     */
    MainActivity2 activity;
    String confirmedCode;
    String scannedCode;

    public BedSearchFragment() {
        confirmedCode = "";
        scannedCode = "";
    }

    /**
     * Returns false both when the device has no Bluetooth adapter (getAdapter gives null) and when
     * the adapter is off. In either case startBedSearch asks for enabling instead of opening the
     * list.
     */
    final boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothadapter = 
                ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return bluetoothadapter != null && bluetoothadapter.isEnabled();
    }

    // The result comes back in onActivityResult with request code 1992
    final void requestBluetoothEnable() {
        // Started from the fragment rather than the activity, so the answer to the system prompt
        // reaches this fragment's onActivityResult.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 1992);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Inflates with no parent and caches the host, which must be a MainActivity2 or the cast
     * throws. It then wires the two option rows to their click listeners.
     */
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        ViewGroup viewgroup1 = (ViewGroup) layoutinflater.inflate(R.layout.seleccion_busqueda, null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.nueva_cama));
        LinearLayout linearlayout = (LinearLayout) viewgroup1.findViewById(R.id.busqueda_auto);
        linearlayout.setOnClickListener(new BedSearchClickListener(this));
        LinearLayout linearlayout1 = (LinearLayout) viewgroup1.findViewById(R.id.scan_qr);
        linearlayout1.setOnClickListener(new QrScanClickListener(this));
        return viewgroup1;
    }

    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Every path that reaches the shared create and show steps at the end has assigned
        // builder. Paths that return early show no dialog.
        AlertDialog.Builder builder;
        // RESULT_OK: Bluetooth was turned on, so the device list opens at once.
        if (i == 1992) {
            if (j == Activity.RESULT_OK) {
                activity.openFragment(com.cyteria.ibedflex.bed.DeviceListFragment.class.getName(), "BuscarCamasFragment", true, R.id.seleccion_busqueda);
                return;
            } else {
                // Any result other than RESULT_OK, such as the user declining the prompt, ends
                // here with an info dialog whose only button goes to CancelDialogListener.
                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.message_needed_blutooth);
                builder.setIcon(R.drawable.icono_120);
                builder.setNegativeButton(R.string.aceptar, new CancelDialogListener(this));
            }
        } else {
            // Every request code other than 1992 goes to ZXing's parser. The parser returns null
            // for results that did not come from its scan, and those fall through to the
            // superclass.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(i, j, intent);
            if (scanResult == null) {
                super.onActivityResult(i, j, intent);
                return;
            } else {
                // When scanResult.getContents() is null, no dialog is shown and the previous scannedCode is
                // kept.
                if (scanResult.getContents() == null) {
                    return;
                }
                // Kept so ConfirmCodeListener can copy it if the user accepts.
                scannedCode = scanResult.getContents();
                builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                builder.setTitle(R.string.nueva_cama);
                // Example: scanned contents "ABC" become a newline, five spaces and then "ABC".
                builder.setMessage((new StringBuilder()).append("\n     ").append(scanResult.getContents()).toString());
                builder.setIcon(R.drawable.icono_120);
                builder.setPositiveButton(R.string.aceptar, new ConfirmCodeListener(this));
                builder.setNegativeButton(R.string.cancelar, new CancelCodeListener(this));
            }
        }
        Dialog dialog = builder.create();
        // With setCancelable(false), back presses and taps outside do not close the dialog, so the
        // user must choose one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 2179 leads to the bed search, 2180 to the QR scan
    public void onRequestPermissionsResult(int i, String s[], int ai[]) {
        // Only the first grant result is checked. An empty result array
        // counts as denied.
        if (i != 2179) {
            if (i == 2180) {
                if (ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                    integrator.setDesiredBarcodeFormats("QR_CODE");
                    // Because the scan starts from this fragment, its result comes back to
                    // onActivityResult here and takes the ZXing branch.
                    integrator.initiateScan();
                } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // On API levels below 23 a denial does nothing. From 23 on, the progress
                    // indicator is hidden and PermissionHelper reports the denied scan permission.
                    activity.setProgressVisible(false, "");
                    (new PermissionHelper(getContext())).notifyQrScanPermissionDenied();
                }
            }
        } else if (ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED) {
            // startBedSearch still checks Bluetooth, so a grant can lead to the enable prompt
            // rather than straight to the list.
            startBedSearch();
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            // As in the QR branch, a denial below API 23 is silent.
            activity.setProgressVisible(false, "");
            (new PermissionHelper(getContext())).notifyBedSearchPermissionDenied();
        }
    }

    /**
     * It opens the device list with the same tag, flag and layout id that onActivityResult uses
     * after Bluetooth is turned on, so both routes reach an identical screen.
     */
    public void startBedSearch() {
        if (isBluetoothEnabled()) {
            activity.openFragment(com.cyteria.ibedflex.bed.DeviceListFragment.class.getName(), "BuscarCamasFragment", true, R.id.seleccion_busqueda);
        } else {
            requestBluetoothEnable();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
