/*
 * Settings screen: it wires each settings row to its click handler and drives Bluetooth firmware
 * updates for the selected bed. onCreateView has to run first, because it sets activity and the
 * progress views that the other methods use. connectDevice starts pairing and reports through
 * FirmwareVersionListener. startFirmwareUpload locks the screen, copies the bundled .hex asset
 * into a cache file and uploads it, with state sent to UpdateStateListener and progress to
 * ProgressCallback. restartConnection rebuilds the scanner and looks for the selected bed by
 * address under a ten-second timeout, and reconnectGatt tears the scanner down.
 */
package com.cyteria.ibedflex.connect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.CuffDevice;
import app.device.DeviceConnector;
import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsFragment extends android.support.v4.app.Fragment {
	
	/**
	 * Not assigned in this class; it must be set before connectDevice or startFirmwareUpload,
	 * because both dereference it.
	 */
	CuffDevice device;
	Handler handler;
	
	/**
	 * While true, reconnectGatt leaves the progress indicator up; startFirmwareUpload and
	 * restartConnection clear it.
	 */
	boolean uploading = false;
	/**
	 * Raised once by each connectDevice call and once by each startFirmwareUpload call that finds
	 * the firmware asset.
	 */
	int connectAttempts = 0;
	
	View progressLayout;
	TextView uploadingText;
	ProgressBar progressBar;
	TextView percentageText;
	
	LinearLayout updateLayout;
	LinearLayout changePasswordLayout;
	LinearLayout stopSessionLayout;
	LinearLayout versionLayout;
	LinearLayout contactUsLayout;
	LinearLayout logoutLayout;
	
	MainActivity2 activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.personal_settings, null);
		// The cast requires the host activity to be a MainActivity2; any other host throws
		// ClassCastException here.
		activity = (MainActivity2) getActivity();
		activity.setToolbarTitle(getString(R.string.ajustes));
		
		progressLayout = view.findViewById(R.id.lyt_progress_upload);
		uploadingText = (TextView) view.findViewById(R.id.txt_uploading);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar_line);
		percentageText = (TextView) view.findViewById(R.id.txt_percentage);
		
		changePasswordLayout = (LinearLayout) view.findViewById(R.id.change_password);
		changePasswordLayout.setOnClickListener(new OpenEditUserClickListener(this));
		
		stopSessionLayout = (LinearLayout) view.findViewById(R.id.stop_session);
		stopSessionLayout.setOnClickListener(new OpenStopSessionClickListener(this));
		
		versionLayout = (LinearLayout) view.findViewById(R.id.version_information);
		versionLayout.setOnClickListener(new OpenSettingsClickListener(this));
		
		updateLayout = (LinearLayout) view.findViewById(R.id.update);
		updateLayout.setOnClickListener(new ShowRecommendationClickListener(this));
		
		int version = AppUtils.getIntPreference("Installed_Firmware_Version", 0, activity);
		
		// Example: a stored value of 1164 shows the update row, while 0 (nothing stored), 1163 and
		// anything from 1165 up hide it.
		if(version == 0 || version == 1163 || version >= 1165) updateLayout.setVisibility(View.GONE);
		else updateLayout.setVisibility(View.VISIBLE);		
		
		LinearLayout groupContact = (LinearLayout) view.findViewById(R.id.contact_us_group);		
		groupContact.setVisibility(View.VISIBLE);		
		
		contactUsLayout = (LinearLayout) view.findViewById(R.id.contact_us);
		contactUsLayout.setOnClickListener(new OpenContactClickListener(this));
		
		logoutLayout = (LinearLayout) view.findViewById(R.id.logout);
		logoutLayout.setOnClickListener(new LogoutClickListener(this));		
		
		return view;
	}
	
	/**
	 * Copies the stream into a new temp file in the cache directory, named with the last path
	 * segment of uri as prefix and the default ".tmp" suffix. The stream passed in is closed here,
	 * so callers must not reuse it. On IOException the trace is printed and the method returns the
	 * file as far as it was written, or null if creation failed.
	 */
	private File writeTempFile(Context context, String uri,  InputStream in){
	    File tempFile = null;
	    try {
	        File outDir = context.getCacheDir(); // context being the Activity pointer
	        String outFileName = Uri.parse(uri).getLastPathSegment();
	        tempFile = File.createTempFile(outFileName, null, outDir);
	        FileOutputStream out = new FileOutputStream(tempFile);
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        out.close();
	        in.close();
	    } catch(IOException ioe) {
	        ioe.printStackTrace();
	    }
	    return tempFile;
	}
	
	/**
	 * Shows the connecting message and counts the attempt, then registers characteristics and
	 * starts pairing; FirmwareVersionListener receives the outcome.
	 */
	final void connectDevice(){
		activity.setProgressVisible(true, activity.getResources().getString(R.string.message_connect));
		connectAttempts++;
		device.registerCharacteristics();
		device.startPairing(activity, new FirmwareVersionListener(this));
	}
		
	/**
	 * Only a non-null, connected device gets the task, which reports to StateChangeListener; in
	 * every other case this does nothing, and exceptions are printed rather than thrown.
	 */
	final void disconnectDevice(){
		try {
			if (device != null && device.isConnected()) device.startSimpleTask(activity, new StateChangeListener(this));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the name, without ".hex", of the first root asset that ends in .hex. Example:
	 * "a.hex" gives "a". Returns "" when no asset matches or listing fails.
	 */
	private String findFirmwareName(){
		try {
			AssetManager am = getActivity().getAssets();
			String[] files = am.list("");
			int firmwareIndex = -1;
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".hex")) {
					firmwareIndex = i;
				}
				// This check runs in the same iteration as the match, so the loop returns at the
				// first .hex file and later ones are never looked at.
				if (firmwareIndex != -1) {
					return files[firmwareIndex].replace(".hex", "");
				}
			}
		} 
		catch (Exception e) {
			return "";
		}
		return "";		
	}	
	
	/**
	 * Hides the general progress and locks navigation and the drawer before showing the upload bar
	 * at 0, tinted with colorAccent2. Only then does it open the firmware asset.
	 */
	public void startFirmwareUpload() {
		activity.setProgressVisible(false, "");
		activity.navigationLocked = true;
		uploadingText.setText(getString(R.string.act_firm));
		progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode.SRC_IN);
		progressBar.setProgress(0);
		progressLayout.setVisibility(View.VISIBLE);
		activity.setDrawerLocked(true);
		
		device.reregister(device);
		
		InputStream is = null;
		
		try{
			// Any exception from this pause or from opening the asset is ignored and leaves is
			// null, which the branch below handles.
			Thread.sleep(500);
			is = getActivity().getAssets().open(findFirmwareName() + ".hex");	
		}
		catch(Exception e){
			
		}
		
		// Without a .hex asset there is nothing to upload: the screen is unlocked and the user told.
		if (is == null) {
			activity.navigationLocked = false;
			activity.setDrawerLocked(false);
			progressLayout.setVisibility(View.GONE);
			disconnectDevice();
			AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, activity);
			return;
		}
		
		// connectAttempts is 0 when an upload is first asked for (FirmwareVersionListener and the
		// retry dialog reset it), so the silent retries count up to the fifth failure, which asks the user.
		uploading = false;
		connectAttempts++;
		
		// writeTempFile copies the asset into the cache and closes the asset stream before the
		// device receives the file.
		device.uploadFirmware(getActivity(), writeTempFile(getActivity(), "temp.hex", (InputStream)is), new UpdateStateListener(SettingsFragment.this), new ProgressCallback(this));
	}
	
	/**
	 * Disconnects the current scanner. If the fragment is still attached, a new DeviceConnector
	 * replaces it, and the progress indicator is hidden only when no upload is running.
	 */
	final void reconnectGatt(){
		if(activity.deviceConnector != null){
			activity.deviceConnector.disconnect();			
			if(getActivity() != null){
				activity.deviceConnector = new DeviceConnector(getActivity());
				if(!uploading) if(getActivity().getResources() != null) activity.setProgressVisible(false, null);
			}
		}		
	}
	
	/**
	 * Replaces the scanner, drops any existing link, then scans for the selected bed through
	 * DeviceScanCallback. ConnectionTimeoutTask runs ten seconds later whether or not the bed was
	 * found.
	 */
	public void restartConnection(){
		if(activity != null){
			activity.deviceConnector = new DeviceConnector(activity);
			uploading = false;
			// The connecting message is only shown when no progress is already visible, so a
			// message already on screen is kept.
			if(!activity.isProgressVisible()) if(getActivity() != null) if(getActivity().getResources() != null) activity.setProgressVisible(true, getActivity().getResources().getString(R.string.message_connect));
			disconnectDevice();
			
			// Normalised like bedMac, so "aa:bb:…" becomes "AABB…". An empty address skips the
			// scan, but the timeout below is still set.
			String mac = activity.selectedImatt.getMacAddress().replace(":", "").toUpperCase();
			
			if(activity.deviceConnector != null && !mac.equals("")) {
				activity.deviceConnector.connect();
				activity.deviceConnector.setListener(new DeviceScanCallback(this, mac));
			}
			
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new ConnectionTimeoutTask(this), 10 * 1000);
		}
	}
}
