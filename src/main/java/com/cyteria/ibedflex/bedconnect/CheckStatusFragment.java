/*
 * Shows the pressure state of each tube of the selected bed and runs the steps around it:
 * location, GPS and Bluetooth checks when the view is built, a profile request to the server, a
 * scan for the bed by MAC address with an 8 s timeout, and a firmware upload from a bundled .hex
 * asset. Weights, heights and sexes from the profile response are stored on the host MainActivity2
 * and later choose the bed images and scale the tube icons drawn by updateTubeImages. The host
 * activity's progress overlay, navigation lock, deviceConnector and selected bed are read and
 * changed by many methods here. resetState, run from onStop, returns the counters, timeout handler
 * and connector to their starting values. Callback and listener objects such as
 * ScanResultCallback, ConnectionResultCallback and the dialog listeners are each given this
 * fragment when they are created.
 */
package com.cyteria.ibedflex.bedconnect;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.Profile;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.connection.PermissionHelper;
import app.device.CuffDevice;
import app.device.DeviceConnector;
import app.device.protocol.PressureValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckStatusFragment extends Fragment implements ResultCallback {

    /**
     * Request code for the Bluetooth enable intent; onActivityResult reacts only to this code.
     */
    private static final int ENABLE_BT_REQUEST = 1992;
    View progressLayout;
    TextView uploadingText;
    ProgressBar progressBar;
    TextView percentageText;
    /**
     * Reset to 0 by startHexUpload, onCreateView and resetState.
     */
    private int uploadIndex;

    TextView leftProfileName;
    TextView rightProfileName;

    ImageView leftTube1Image;
    ImageView leftTube2Image;
    ImageView leftTube3Image;
    ImageView leftTube4Image;
    ImageView leftTube5Image;
    ImageView leftTube6Image;
    ImageView leftTube7Image;
    ImageView leftTube8Image;
    ImageView rightTube1Image;
    ImageView rightTube2Image;
    ImageView rightTube3Image;
    ImageView rightTube4Image;
    ImageView rightTube5Image;
    ImageView rightTube6Image;
    ImageView rightTube7Image;
    ImageView rightTube8Image;

    RelativeLayout leftBedLayout;
    RelativeLayout rightBedLayout;

    /**
     * Used for a side whose height or weight is missing. It is static, so every instance shares
     * it.
     */
    private static double defaultScale = 22;
    Handler timeoutHandler;
    MainActivity2 mainActivity;

    /**
     * Used for pairing, characteristic registration and firmware upload. resetState nulls it only
     * when it was connected.
     */
    CuffDevice connectionManager;

    /**
     * Starts true and goes back to true in resetState. updateTubeImages clears it on the first
     * update that arrives while the progress overlay is visible.
     */
    private boolean waitingForConnection = true;

    /**
     * While null, updateTubeImages draws nothing.
     */
    List<PressureValue> tubeItems;
    ImageView connectionImage;

    ImageView connectionInfoButton;
    ImageView legendInfoButton;

    /**
     * Counts connect and firmware upload attempts together. It is cleared in onCreateView and
     * resetState.
     */
    int attemptCount = 0;
    boolean scanStarted;

    /**
     * Copies the stream into a new temp file in the app cache and returns it. The prefix is the
     * last path segment of fileName, so "temp.hex" gives a name like temp.hex<digits>.tmp, because
     * a null suffix becomes ".tmp". It returns null only if the file cannot be created. A read or
     * write error after that returns the partly written file.
     */
    private File copyStreamToCache(Context context, String fileName, InputStream inputStream) {
        File resultFile = null;
        try {
            Uri uri = Uri.parse(fileName);
            String fileNameSegment = uri.getLastPathSegment();
            resultFile = File.createTempFile(fileNameSegment, null, context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(resultFile);
            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns 0 or -1.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultFile;
    }

    /**
     * Draws one icon per tube image from the live pressure values, each side scaled by its
     * sleeper's profile. values, tubeItems, tubePresent and reclinationEnabled are read by the
     * same index. In the non-"1" branch they need at least 12 entries, 0 to 5 for the left side
     * and 6 to 11 for the right. In the type "1" branch, tubePresent and reclinationEnabled are
     * changed in place.
     */
    void updateTubeImages(List<PressureValue> values, List<Boolean> tubePresent, List<Boolean> reclinationEnabled) {
        if (waitingForConnection && mainActivity != null && mainActivity.isProgressVisible()) {
            waitingForConnection = false;
        }
        if (tubeItems != null) {

            // Scale is weight divided by the square of height in meters, times a factor capped at
            // 1.0. For example, 180 and 81 give 81 / 3.24 = 25 with factor 45/100 + 0.60 = 1.05,
            // which is capped, so 25. For 160 and 48 the result is 18.75 × 0.9 = 16.875. The
            // strings must parse as numbers, or parseDouble throws.
            double scaleIzq = defaultScale;
            if (mainActivity.leftHeight != null && mainActivity.leftWeight != null) {
                double heightMeters = Double.parseDouble(mainActivity.leftHeight) / 100d;
                double ratio = Double.parseDouble(mainActivity.leftWeight) / heightMeters;

                scaleIzq = Double.parseDouble(mainActivity.leftWeight) / (heightMeters * heightMeters);
                double reclinationSizeCorrection = (ratio / 100d) + 0.60d;
                scaleIzq = scaleIzq * (reclinationSizeCorrection > 1.0d ? 1.0d : reclinationSizeCorrection);
            }
            double scaleDer = defaultScale;
            if (mainActivity.rightHeight != null && mainActivity.rightWeight != null) {
                double heightMeters = Double.parseDouble(mainActivity.rightHeight) / 100d;
                double ratio = Double.parseDouble(mainActivity.rightWeight) / heightMeters;

                scaleDer = Double.parseDouble(mainActivity.rightWeight) / (heightMeters * heightMeters);
                double reclinationSizeCorrection = (ratio / 100d) + 0.60d;
                scaleDer = scaleDer * (reclinationSizeCorrection > 1.0d ? 1.0d : reclinationSizeCorrection);
            }

            // Computed for all channels from the full-resolution values. Only the non-"1" branch
            // reads it.
            ArrayList<String> iconCodesEngestibles = AppUtils.getIconCodes(values, scaleIzq, scaleDer, tubeItems);

            List<Integer> halfChannelValues = new ArrayList<>();
            List<Integer> halfChannel = new ArrayList<>();
            // Type "1": each tube from index 6 on is merged into the tube six positions earlier
            if (mainActivity.selectedImatt.getType().equals("1")) {
                for (int i = 6; i < tubePresent.size(); i++) {
                    tubePresent.set(i - 6, tubePresent.get(i) || tubePresent.get(i - 6));
                    reclinationEnabled.set(i - 6, reclinationEnabled.get(i) || reclinationEnabled.get(i - 6));
                    if (tubePresent.get(i) && tubePresent.get(i - 6)) {
                        halfChannelValues.add((values.get(i).getValue() + values.get(i - 6).getValue()) / 2);
                        halfChannel.add((tubeItems.get(i).getValue() + tubeItems.get(i - 6).getValue()) / 2);
                    } else {
                        if (tubePresent.get(i)) {
                            halfChannelValues.add(values.get(i).getValue());
                            halfChannel.add(tubeItems.get(i).getValue());
                        } else {
                            halfChannelValues.add(values.get(i - 6).getValue());
                            halfChannel.add(tubeItems.get(i - 6).getValue());
                        }
                    }
                }
                // The left side's six codes come from the merged data at half scale. The right
                // images are not updated here, and onCreateView hides the right bed for type "1".
                ArrayList<String> halfIconCodes = AppUtils.getHalfChannelIconCodes(halfChannelValues, scaleIzq / 2, scaleDer / 2, halfChannel);
                // The first two images share code 0 and the next two share code 1. Images 5 to 8
                // take codes 2 to 5, so six codes fill eight images per side.
                leftTube1Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(0), tubePresent.get(0), reclinationEnabled.get(0)));
                leftTube2Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(0), tubePresent.get(0), reclinationEnabled.get(0)));
                leftTube3Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(1), tubePresent.get(1), reclinationEnabled.get(1)));
                leftTube4Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(1), tubePresent.get(1), reclinationEnabled.get(1)));
                leftTube5Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(2), tubePresent.get(2), reclinationEnabled.get(2)));
                leftTube6Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(3), tubePresent.get(3), reclinationEnabled.get(3)));
                leftTube7Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(4), tubePresent.get(4), reclinationEnabled.get(4)));
                leftTube8Image.setImageResource(AppUtils.getTubeIconResource(halfIconCodes.get(5), tubePresent.get(5), reclinationEnabled.get(5)));
            } else {
                leftTube1Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(0), tubePresent.get(0), reclinationEnabled.get(0)));
                leftTube2Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(0), tubePresent.get(0), reclinationEnabled.get(0)));
                leftTube3Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(1), tubePresent.get(1), reclinationEnabled.get(1)));
                leftTube4Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(1), tubePresent.get(1), reclinationEnabled.get(1)));
                leftTube5Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(2), tubePresent.get(2), reclinationEnabled.get(2)));
                leftTube6Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(3), tubePresent.get(3), reclinationEnabled.get(3)));
                leftTube7Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(4), tubePresent.get(4), reclinationEnabled.get(4)));
                leftTube8Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(5), tubePresent.get(5), reclinationEnabled.get(5)));
                // The right side follows the same 2-2-1-1-1-1 pattern using codes 6 to 11.
                rightTube1Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(6), tubePresent.get(6), reclinationEnabled.get(6)));
                rightTube2Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(6), tubePresent.get(6), reclinationEnabled.get(6)));
                rightTube3Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(7), tubePresent.get(7), reclinationEnabled.get(7)));
                rightTube4Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(7), tubePresent.get(7), reclinationEnabled.get(7)));
                rightTube5Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(8), tubePresent.get(8), reclinationEnabled.get(8)));
                rightTube6Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(9), tubePresent.get(9), reclinationEnabled.get(9)));
                rightTube7Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(10), tubePresent.get(10), reclinationEnabled.get(10)));
                rightTube8Image.setImageResource(AppUtils.getTubeIconResource(iconCodesEngestibles.get(11), tubePresent.get(11), reclinationEnabled.get(11)));
            }
        }
    }


    /**
     * Locks the drawer and navigation, shows the upload progress layout in the accent colour, and
     * flashes the first .hex asset. The 500 ms sleep blocks the calling thread before the asset is
     * opened. The asset is copied to the cache, because uploadFirmware takes a File. Results go to
     * ConnectionResultCallback and progress to UploadProgressListener.
     */
    final void startHexUpload() {
        mainActivity.setProgressVisible(false, "");

        mainActivity.setDrawerLocked(true);
        mainActivity.navigationLocked = true;
        uploadingText.setText(getString(R.string.act_firm));
        progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(0);
        progressLayout.setVisibility(View.VISIBLE);

        connectionManager.reregister(connectionManager);

        InputStream inputStream = null;
        try {
            Thread.sleep(500);
            inputStream = getActivity().getAssets().open(findHexFileName() + ".hex");
        } catch (Exception e) {
            // without a firmware stream the attempt fails below
        }
        // These counters are reset before either branch, so a failure with no asset still counts
        // as an attempt.
        uploadIndex = 0;
        scanStarted = false;
        attemptCount = attemptCount + 1;
        // Without the firmware asset the attempt fails as an upload does, without the bed.
        if (inputStream == null) {
            new ConnectionResultCallback(this).onResult(b.a.a.gatt.GattTask.Status.FAILED, null);
            return;
        }
        connectionManager.uploadFirmware(getActivity(), copyStreamToCache(getActivity(), "temp.hex", inputStream),
                new ConnectionResultCallback(this), new UploadProgressListener(this));
    }

    /**
     * When a connection is still open, characteristics are registered again and
     * ServicesReadListener takes over as listener. Otherwise a lost-connection dialog is shown.
     * Either way, the progress overlay is hidden first.
     */
    final void disconnectDevice() {
        if (mainActivity.isProgressVisible()) {
            mainActivity.setProgressVisible(false, null);
        }
        if (connectionManager.isConnected()) {
            connectionManager.registerCharacteristics();
            if (getActivity() != null) {
                connectionManager
                        .setListener(new ServicesReadListener(this));
            }
        } else {
            if (getActivity() != null) {
                AppUtils.showMessageDialog(R.string.informacion,
                        R.string.lost_connection, getActivity());
            }
        }
    }

    /**
     * Replaces the host's DeviceConnector, shows the connecting overlay, closes any open cuff
     * connection, then connects and hands scan results to ScanResultCallback along with the
     * normalized MAC. Nothing happens while mainActivity is null.
     */
    final void startScanning() {
        Log.d("****** MMM", "Check Status - comenzar_escanear");
        if (mainActivity != null) {
            mainActivity.deviceConnector = new DeviceConnector(mainActivity);
            scanStarted = false;
            if (!mainActivity.isProgressVisible() && getActivity() != null && getActivity().getResources() != null) {
                mainActivity.setProgressVisible(true, getActivity().getResources().getString(R.string.message_connect));
            }
            cancelConnection();
            // Colons are removed and the result is upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF". This is the form passed to ScanResultCallback.
            String macAddress = mainActivity.selectedImatt.getMacAddress().replace(":", "").toUpperCase();
            if (mainActivity.deviceConnector != null && !macAddress.equals("")) {
                mainActivity.deviceConnector.connect();
                mainActivity.deviceConnector.setListener(new ScanResultCallback(this, macAddress));
            }
            // A fresh Handler is bound to the calling thread's looper and is kept in
            // timeoutHandler, so resetState removes this pending timeout (a firmware update done
            // within 8 s no longer gets a stale "could not connect"). The
            // timeout is posted even when the MAC is empty and no connect was started.
            // The timeout of an earlier scan (a retry within 8 s) would end this one before it finds the bed.
            if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
            (timeoutHandler = new Handler()).postDelayed(new ScanTimeoutRunnable(this), 8000);
        }
    }

    /**
     * The listener is set before characteristics are registered and pairing starts.
     * StateChangeCallback receives the pairing state changes. Each call adds one to attemptCount.
     */
    final void connectDevice() {
        mainActivity.setProgressVisible(true, mainActivity.getResources().getString(R.string.message_connect));
        attemptCount = attemptCount + 1;
        connectionManager.setListener(new ReadCallback(CheckStatusFragment.this));
        connectionManager.registerCharacteristics();
        connectionManager
                .startPairing(mainActivity, new StateChangeCallback(CheckStatusFragment.this));
    }

    /**
     * Runs only when a connection is open, and logs state through ConnectionStateLogger. Any
     * exception is printed and not rethrown, so callers such as resetState and startScanning carry
     * on.
     */
    final void cancelConnection() {
        try {
            if (connectionManager != null && connectionManager.isConnected()) {
                connectionManager.startSimpleTask(mainActivity, new ConnectionStateLogger(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first asset in the asset root that ends in ".hex", with that text removed, so
     * "fw.hex" gives "fw". If there is none, or the list fails, it returns an empty name and the
     * open in startHexUpload then finds no asset.
     */
    private String findHexFileName() {
        String manualVersion = "";
        try {
            String[] mFileList = getActivity().getAssets().list("");
            for (int i = 0; i < mFileList.length; i++) {
                if (mFileList[i].endsWith(".hex")) {
                    Log.d("file", "file: " + mFileList[i]);
                    manualVersion = mFileList[i].replace(".hex", "");
                    break;
                }
            }
        } catch (Exception e) {
            // no readable assets: an empty name is returned
        }
        return manualVersion;
    }

    /**
     * Binds every view and picks the bed images and which sides show from the bed type. It then
     * starts a check chain: GPS setting, then location permission, then Bluetooth, then the
     * explanation dialog. Each failed step stops there and asks the user. The chain resumes in
     * onRequestPermissionsResult or onActivityResult.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("****** MMM", "Check Status - onCreateView");
        // Inflated with no parent, so the returned view is attached by the fragment machinery.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.check_status, null);
        mainActivity = (MainActivity2) getActivity();
        mainActivity.navigationLocked = false;
        uploadIndex = 0;
        scanStarted = false;
        attemptCount = 0;
        progressLayout = viewGroup.findViewById(R.id.lyt_progress_upload);

        uploadingText = (TextView) viewGroup.findViewById(R.id.txt_uploading);
        progressBar = (ProgressBar) viewGroup.findViewById(R.id.progressbar_line);
        percentageText = (TextView) viewGroup.findViewById(R.id.txt_percentage);

        leftTube1Image = (ImageView) viewGroup.findViewById(R.id.tubo1i);
        leftTube2Image = (ImageView) viewGroup.findViewById(R.id.tubo2i);
        leftTube3Image = (ImageView) viewGroup.findViewById(R.id.tubo3i);
        leftTube4Image = (ImageView) viewGroup.findViewById(R.id.tubo4i);
        leftTube5Image = (ImageView) viewGroup.findViewById(R.id.tubo5i);
        leftTube6Image = (ImageView) viewGroup.findViewById(R.id.tubo6i);
        leftTube7Image = (ImageView) viewGroup.findViewById(R.id.tubo7i);
        leftTube8Image = (ImageView) viewGroup.findViewById(R.id.tubo8i);
        rightTube1Image = (ImageView) viewGroup.findViewById(R.id.tubo1d);
        rightTube2Image = (ImageView) viewGroup.findViewById(R.id.tubo2d);
        rightTube3Image = (ImageView) viewGroup.findViewById(R.id.tubo3d);
        rightTube4Image = (ImageView) viewGroup.findViewById(R.id.tubo4d);
        rightTube5Image = (ImageView) viewGroup.findViewById(R.id.tubo5d);
        rightTube6Image = (ImageView) viewGroup.findViewById(R.id.tubo6d);
        rightTube7Image = (ImageView) viewGroup.findViewById(R.id.tubo7d);
        rightTube8Image = (ImageView) viewGroup.findViewById(R.id.tubo8d);

        rightBedLayout = (RelativeLayout) viewGroup.findViewById(R.id.imagen_derecha);
        leftBedLayout = (RelativeLayout) viewGroup.findViewById(R.id.imagen_izquierda);

        // "Manual", "Male" or a missing sex all use cama_chico2, and any other value uses
        // cama_chica2. The right side below follows the same rule.
        if (mainActivity.leftSex != null) {
            if (mainActivity.leftSex.equals("Manual") || mainActivity.leftSex.equals("Male")) {
                leftBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chico2));
            } else {
                leftBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chica2));
            }
        } else {
            leftBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chico2));
        }

        if (mainActivity.rightSex != null) {
            if (mainActivity.rightSex.equals("Manual") || mainActivity.rightSex.equals("Male")) {
                rightBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chico2));
            } else {
                rightBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chica2));
            }
        } else {
            rightBedLayout.setBackground(getResources().getDrawable(R.drawable.cama_chico2));
        }

        rightProfileName = (TextView) viewGroup.findViewById(R.id.tv_nobre_perfil_derecha);
        leftProfileName = (TextView) viewGroup.findViewById(R.id.tv_nobre_perfil_izquierda);

        connectionImage = (ImageView) viewGroup.findViewById(R.id.image_connection);
        connectionInfoButton = (ImageView) viewGroup.findViewById(R.id.image_info_connection);
        connectionInfoButton.setOnClickListener(new InfoClickListener(this));

        legendInfoButton = (ImageView) viewGroup.findViewById(R.id.image_info_leyenda);
        legendInfoButton.setOnClickListener(new LegendClickListener(this));

        // Types "1", "5" and "2" hide the right bed and name. Type "3" hides the left bed but
        // keeps the left name's space, because INVISIBLE still takes up layout space. Any other
        // type shows both sides.
        if (mainActivity.selectedImatt.getType().equals("5")
                || mainActivity.selectedImatt.getType().equals("1")) {
            rightProfileName.setVisibility(View.GONE);
            leftProfileName.setVisibility(View.VISIBLE);
            rightBedLayout.setVisibility(View.GONE);
        } else {
            rightProfileName.setVisibility(View.VISIBLE);
            leftProfileName.setVisibility(View.VISIBLE);
            rightBedLayout.setVisibility(View.VISIBLE);
            leftBedLayout.setVisibility(View.VISIBLE);
            if (mainActivity.selectedImatt.getType().equals("2")) {
                rightProfileName.setVisibility(View.GONE);
                rightBedLayout.setVisibility(View.GONE);
            } else if (mainActivity.selectedImatt.getType().equals("3")) {
                leftProfileName.setVisibility(View.INVISIBLE);
                leftBedLayout.setVisibility(View.GONE);
            }
        }
        try {
            rightProfileName.setText(getResources().getString(R.string.icono_der) + " - " + mainActivity.selectedImatt.getRightProfileName());
            leftProfileName.setText(getResources().getString(R.string.icono_izq) + " - " + mainActivity.selectedImatt.getLeftProfileName());
        } catch (Exception e) {
            // profile names are optional
        }
        mainActivity.deviceConnector = new DeviceConnector(getActivity());
        // With no bed chosen, a dialog asks for one and the permission chain is skipped.
        if (mainActivity.macAddress == null) {
            AppUtils.showMessageDialog(R.string.atencion,
                    R.string.seleccione_cama_antes, getActivity());
            return viewGroup;
        }
        if (mainActivity == null || mainActivity.navigationLocked) {
            return viewGroup;
        }
        PermissionHelper permissionHelper = new PermissionHelper(getContext());
        if (!permissionHelper.isGpsEnabled()) {
            permissionHelper.showLocationSettingsDialog();
        } else {
            if (!permissionHelper.hasLocationPermission()) {
                // Before API 23 a missing permission does nothing more here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionHelper.requestLocationPermission();
                }
            } else {
                if (!isBluetoothEnabled()) {
                    requestBluetoothEnable();
                } else {
                    showExplanationDialog();
                }
            }
        }
        return viewGroup;
    }

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    private boolean isBluetoothEnabled() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public void onStop() {
        // Reset runs before the overlay is hidden and before the superclass call.
        resetState();
        if (mainActivity != null && mainActivity.isProgressVisible()) {
            mainActivity.setProgressVisible(false, null);
        }
        super.onStop();
    }

    /**
     * Puts the connection state back to its starting values. The pending scan timeout is dropped,
     * a connected manager is cancelled and released, and the connector is disconnected and then
     * replaced with a fresh one. Navigation is unlocked, and the counters and waitingForConnection
     * are reset.
     */
    final void resetState() {
        if (connectionManager != null && connectionManager.isConnected()) {
            cancelConnection();
            connectionManager = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (mainActivity != null) {
            mainActivity.navigationLocked = false;
            try {
                // Exceptions from the disconnect are discarded, so the fresh connector below is
                // still created.
                mainActivity.deviceConnector.disconnect();
            } catch (Exception e) {}
        }
        uploadIndex = 0;
        attemptCount = 0;
        waitingForConnection = true;
        mainActivity.deviceConnector = new DeviceConnector(getActivity());
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back, so the user must
     * choose one of the two buttons.
     */
    private void showExplanationDialog() {
        Log.d("****** MMM", "Check Status - showDialogForExplanation");
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.DialogCustomTheme);
        builder.setTitle(mainActivity.getResources().getString(R.string.aviso));
        builder.setCancelable(false);
        builder.setMessage(mainActivity.getResources().getString(R.string.message_check_status_explanation));
        builder.setNegativeButton(mainActivity.getResources().getString(R.string.cancelar), new DismissDialogListener(this));
        builder.setPositiveButton(mainActivity.getResources().getString(R.string.aceptar), new DismissAndResetListener(this));
        builder.create().show();
    }

    private void requestBluetoothEnable() {
        Intent enableIntent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, ENABLE_BT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ENABLE_BT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    showExplanationDialog();
                } else {
                    // Shown when the user refuses Bluetooth. The dialog cannot be cancelled, so it
                    // stays until its only button is pressed.
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(mainActivity, R.style.DialogCustomTheme);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.message_needed_blutooth);
                    builder.setIcon(R.drawable.icono_120);
                    builder.setNegativeButton(R.string.aceptar, new BluetoothNeededOkListener(this));
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Disconnects the current connector and, while attached, replaces it. The overlay is hidden
     * only if scanStarted is still false.
     */
    final void stopScanner() {
        DeviceConnector deviceConnector = mainActivity.deviceConnector;
        if (deviceConnector != null) {
            deviceConnector.disconnect();
            if (getActivity() != null) {
                mainActivity.deviceConnector = new DeviceConnector(getActivity());
                if (!scanStarted) {
                    mainActivity.setProgressVisible(false, null);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Location permission result. Granted goes to the Bluetooth check or the explanation
            // dialog. On API 23 and above, a denial hides the overlay and asks again, so the
            // request repeats for as long as it is denied.
            case 2179:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!AppUtils.isBluetoothEnabled(getContext())) {
                        requestBluetoothEnable();
                    } else {
                        showExplanationDialog();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mainActivity.setProgressVisible(false, "");
                    PermissionHelper permissionHelper = new PermissionHelper(getContext());
                    permissionHelper.requestLocationPermission();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onError(String message) {
        // Each failure callback hides the progress. The dialog appears only while getActivity() is non-null.
        mainActivity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showMessageDialog(R.string.atencion,
                    R.string.error_data_process, getActivity());
        }
    }

    /**
     * Clears the host's entity list and current entity, then posts {"usuario": <user id>} to the
     * "misperfiles" endpoint. The result returns through onSuccess or one of the error callbacks.
     * If building or starting the request throws, the overlay is hidden and a dialog shown.
     */
    final void loadProfiles() {
        try {
            mainActivity.setProgressVisible(true, getString(R.string.cargando));
            mainActivity.entityList = new ArrayList<>();
            mainActivity.currentEntity = null;

            User usuario = User.load(getActivity());
            JSONObject jProfilesByEntity = new JSONObject();
            jProfilesByEntity.put("usuario", usuario.getId());
            ServerRequestTask serverRequestTask = new ServerRequestTask(mainActivity, "misperfiles", jProfilesByEntity.toString());
            serverRequestTask.setListener(CheckStatusFragment.this);
            serverRequestTask.execute(new Void[0]);
        } catch (Exception e) {
            mainActivity.setProgressVisible(false, null);
            if (getActivity() != null) {
                AppUtils.showMessageDialog(R.string.atencion,
                        R.string.error_data_process, getActivity());
            }
            e.printStackTrace();
        }
    }

    /**
     * For a "misperfiles" reply that is a JSON array, each profile whose id matches the bed's
     * right or left profile id fills that side's weight, height and sex. One profile can fill both
     * sides, and a later duplicate overwrites an earlier one. Touches are then blocked on the
     * activity window and scanning starts. Other endpoints or non-array replies only hide the
     * overlay.
     */
    @Override
    public void onSuccess(String response, String endpoint) {
        if (mainActivity.isProgressVisible()) {
            mainActivity.setProgressVisible(false, null);
        }
        try {
            if (endpoint.equals("misperfiles") && new JSONTokener(response).nextValue() instanceof JSONArray) {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Profile profile = new Profile((JSONObject) jsonArray.get(i));
                    if (mainActivity.selectedImatt.getRightProfileId().equals(profile.getId())) {
                        mainActivity.rightWeight = profile.getWeight();
                        mainActivity.rightHeight = profile.getHeight();
                        mainActivity.rightSex = profile.getSex();
                    }
                    if (mainActivity.selectedImatt.getLeftProfileId().equals(profile.getId())) {
                        mainActivity.leftWeight = profile.getWeight();
                        mainActivity.leftHeight = profile.getHeight();
                        mainActivity.leftSex = profile.getSex();
                    }
                }
                mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                startScanning();
            }
        } catch (Exception e) {
            // The overlay was already hidden at the top, so only the dialog is needed here.
            e.printStackTrace();
            if (getActivity() != null) {
                AppUtils.showMessageDialog(R.string.atencion,
                        R.string.error_data_process, getActivity());
            }
        }
    }

    @Override
    public void onClientError(String message) {
        // As in onError, with the client-error message.
        mainActivity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showMessageDialog(R.string.atencion,
                    R.string.client_error, getActivity());
        }
    }

    @Override
    public void onNoNetwork(String message) {
        // As in onError, with the cannot-connect message.
        mainActivity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showMessageDialog(R.string.atencion,
                    R.string.imposibleConectar, getActivity());
        }
    }

    @Override
    public void onServerError(String message) {
        // As in onError, with the server-connection message.
        mainActivity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showMessageDialog(R.string.atencion,
                    R.string.error_server_connection, getActivity());
        }
    }
}
