/*
 * Checks and requests the location, camera and storage runtime permissions, and offers a dialog
 * that leads to the location settings. Each request method first shows a rationale dialog when the
 * platform asks for one. Otherwise it reads a per-permission flag in shared preferences, which
 * starts out true. So the first request goes to the system prompt and clears the flag, and later
 * requests show a never-ask-again notice instead.
 */
package com.cyteria.ibedflex.connection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

/**
 * Android permissions request helper
 */
public class PermissionHelper {

	/**
	 * Used for dialogs, system services and permission checks; the request methods cast it to
	 * AppCompatActivity, so there it must be one.
	 */
	Context context;
	/**
	 * Holds one flag per permission name saying whether the system prompt may still be shown.
	 */
	private PreferenceStore prefs;

	public PermissionHelper(Context context) {
		this.context = context;
		prefs = new PreferenceStore(context);
	}

	/**
	 * OK runs the given listener, while Cancel has no listener and only closes the dialog; a null
	 * context shows nothing.
	 */
	private void showRationale(String content, DialogInterface.OnClickListener clickListener) {
		if (context != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogCustomTheme);
			dialog.setTitle(context.getResources().getString(R.string.request_location_title));
			dialog.setIcon(R.drawable.icono_120);
			dialog.setMessage(content);
			dialog.setPositiveButton("OK", clickListener);
			dialog.setNegativeButton("Cancel", null);
			dialog.create().show();
		}
	}

	/**
	 * Does nothing when context is null. Accept goes to LocationSettingsListener and cancel to
	 * DialogCancelListener.
	 */
	public void showLocationSettingsDialog() {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogCustomTheme);
			builder.setMessage(context.getResources().getString(R.string.request_location_content));
			builder.setTitle(context.getResources().getString(R.string.aviso));
			builder.setIcon(R.drawable.icono_120);
			builder.setCancelable(false);

			builder.setPositiveButton(context.getResources().getString(R.string.aceptar), new LocationSettingsListener(this));
			builder.setNegativeButton(R.string.cancelar, new DialogCancelListener(this));
			builder.create().show();

		}
	}

	/**
	 * Reports only whether the GPS provider is on; the permission itself is checked by
	 * hasLocationPermission.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Each has-check returns true only for PERMISSION_GRANTED, and any other result gives false.
	 */
	public boolean hasStoragePermission() {
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasCameraPermission() {
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.CAMERA");
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasLocationPermission() {
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Below Android M, permissions are granted at install time, so nothing happens. Trace: the
	 * first call with no rationale reads the default true, stores false and prompts with request
	 * code 2180, which comes back in the activity's permission result. A second call without
	 * rationale finds false and shows the never-ask-again info.
	 */
	public void requestCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, "android.permission.CAMERA")) {
				showRationale(context.getResources().getString(R.string.request_camera_content), new CameraPermissionListener(this));
			} else {
				if (prefs.getBoolean("android.permission.CAMERA")) {
					prefs.putBoolean("android.permission.CAMERA", false);
					ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{"android.permission.CAMERA"},
							2180);
				} else {
					AppUtils.showInfo(R.string.info, R.string.never_ask_again, context);
				}
			}
		}
	}

	/**
	 * Same flow as the camera request, for fine location, with request code 2179.
	 */
	public void requestLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, "android.permission.ACCESS_FINE_LOCATION")) {
				showRationale(context.getResources().getString(R.string.request_location_content), new LocationPermissionListener(this));
			} else {
				if (prefs.getBoolean("android.permission.ACCESS_FINE_LOCATION")) {
					prefs.putBoolean("android.permission.ACCESS_FINE_LOCATION", false);
					ActivityCompat.requestPermissions((AppCompatActivity) context,
							new String[]{"android.permission.ACCESS_FINE_LOCATION"},
							2179);
				} else {
					AppUtils.showInfo(R.string.info, R.string.never_ask_again, context);
				}
			}
		}
	}

	/**
	 * Same flow again for external storage, with request code 2181.
	 */
	public void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showRationale(context.getResources().getString(R.string.request_write_external_storage), new StoragePermissionListener(this));
			} else {
				if (prefs.getBoolean("android.permission.WRITE_EXTERNAL_STORAGE")) {
					prefs.putBoolean("android.permission.WRITE_EXTERNAL_STORAGE", false);
					ActivityCompat.requestPermissions((AppCompatActivity) context,
							new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
							2181);
				} else {
					AppUtils.showInfo(R.string.info, R.string.never_ask_again, context);
				}
			}
		}
	}

	// The names other screens call these by.
	public boolean isLocationEnabled() { return isGpsEnabled(); }
	public void requestLocationEnable() { showLocationSettingsDialog(); }
	public boolean hasPermissions() { return hasLocationPermission(); }
	public void requestPermissions() { requestLocationPermission(); }
	/**
	 * The denial hooks rerun the matching request flow, so they are bound by the same stored flag.
	 */
	public void handlePermissionDenied() { requestLocationPermission(); }
	public void notifyQrScanPermissionDenied() { requestCameraPermission(); }
	public void notifyBedSearchPermissionDenied() { requestLocationPermission(); }

	/**
	 * Thin wrapper over a private SharedPreferences file that holds the permission flags.
	 */
	private class PreferenceStore {

		private final String prefName = "ibedflex";

		private SharedPreferences.Editor editor;
		private SharedPreferences preferences;

		public PreferenceStore(Context context) {
			this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}

		/**
		 * commit writes synchronously; clearing the editor makes the next write open a fresh one.
		 */
		private void commitEditor() {
			if (editor != null) {
				editor.commit();
				editor = null;
			}
		}

		private void openEditor() {
			if (editor == null) {
				editor = preferences.edit();
			}
		}

		/**
		 * Each put opens, writes and commits at once, so the flag is stored before the permission
		 * prompt appears.
		 */
		public void putBoolean(String key, boolean value) {
			openEditor();
			editor.putBoolean(key, value);
			commitEditor();
		}

		/**
		 * Absent keys read as true, which is what lets the very first request reach the system
		 * prompt.
		 */
		public boolean getBoolean(String key) {
			return preferences.getBoolean(key, true);
		}
	}
}
