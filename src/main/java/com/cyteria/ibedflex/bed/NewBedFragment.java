/*
 * First step of adding a bed, where the user picks a mattress size and a mode. SizeChangeListener
 * and ModeChangeListener copy each choice into the host activity's mattressWidth and bedMode. On
 * creation, the fragment asks the server with a "getsizebed" request for the width registered for
 * the serial number in the activity's searchText. onSuccess then pre-checks the matching size
 * radio and locks all size radios, and for the two narrowest widths it also forces mode F1.
 * SizeModeNextListener, wired to the next button, moves on from here.
 */
package com.cyteria.ibedflex.bed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import org.json.JSONObject;

public class NewBedFragment extends android.support.v4.app.Fragment implements ResultCallback {

	/**
	 * Set by SizeChangeListener and ModeChangeListener, and checked by SizeModeNextListener before
	 * it moves on.
	 */
	boolean sizeSelected = false;
	boolean modeSelected = false;
	MainActivity2 activity;
	RadioGroup sizeGroup;
	RadioGroup modeGroup;
	RadioButton radio90;
	RadioButton radio120;
	RadioButton radio135;
	RadioButton radio140;
	RadioButton radio150;
	RadioButton radio160;
	RadioButton radio180;
	RadioButton radio200;
	RadioButton radio220;
	RadioButton modeF1;
	RadioButton modeF5;
	RadioButton modeF4;
	Button nextButton;

	public NewBedFragment() {
		// Constructor por defecto
	}

	/**
	 * GONE removes the 140 and 160 buttons from the layout but not from the group. The child
	 * indexes that SizeChangeListener maps to widths therefore stay the same, and a server width
	 * of 140 or 160 still checks the hidden button.
	 */
	private void hideUnusedSizes() {
		radio90.setVisibility(View.VISIBLE);
		radio120.setVisibility(View.VISIBLE);
		radio135.setVisibility(View.VISIBLE);
		radio140.setVisibility(View.GONE);
		radio150.setVisibility(View.VISIBLE);
		radio160.setVisibility(View.GONE);
		radio180.setVisibility(View.VISIBLE);
		radio200.setVisibility(View.VISIBLE);
		radio220.setVisibility(View.VISIBLE);
	}

	private void loadBedSize() {
		try {
			activity.setProgressVisible(true, getString(R.string.cargando));
			// The serial number is the activity's searchText, sent as it is. Android's
			// JSONObject.put drops the key if the value is null.
			String serialNumber = activity.searchText;
			JSONObject requestData = new JSONObject();
			requestData.put("nro_serie", serialNumber);
			// The "getsizebed" string is also the url that onSuccess switches on.
			ServerRequestTask connection = new ServerRequestTask(activity, "getsizebed", requestData.toString());
			connection.setListener(this);
			connection.execute();
		} catch (Exception e) {
			activity.setProgressVisible(false, null);
			if (getActivity() != null) {
				AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
			}
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.medida_nueva_cama, null);
		activity = (MainActivity2) getActivity();
		activity.setToolbarTitle(getString(R.string.nueva_cama));
		radio90 = (RadioButton) root.findViewById(R.id.check_90);
		radio120 = (RadioButton) root.findViewById(R.id.check_120);
		radio135 = (RadioButton) root.findViewById(R.id.check_135);
		radio140 = (RadioButton) root.findViewById(R.id.check_140);
		radio150 = (RadioButton) root.findViewById(R.id.check_150);
		radio160 = (RadioButton) root.findViewById(R.id.check_160);
		radio180 = (RadioButton) root.findViewById(R.id.check_180);
		radio200 = (RadioButton) root.findViewById(R.id.check_200);
		radio220 = (RadioButton) root.findViewById(R.id.check_220);
		// This must run after the size radios are looked up, or it throws NullPointerException.
		hideUnusedSizes();
		modeF1 = (RadioButton) root.findViewById(R.id.f1);
		modeF5 = (RadioButton) root.findViewById(R.id.f5);
		modeF4 = (RadioButton) root.findViewById(R.id.f4);
		//radio listener
		sizeGroup = (RadioGroup) root.findViewById(R.id.radio_medida);
		// Both group listeners are attached before loadBedSize, so the setChecked calls in
		// onSuccess reach them and fill sizeSelected and mattressWidth as a user tap would.
		sizeGroup.setOnCheckedChangeListener(new SizeChangeListener(this));
		modeGroup = (RadioGroup) root.findViewById(R.id.radio_modo);
		modeGroup.setOnCheckedChangeListener(new ModeChangeListener(this));
		//next button
		nextButton = (Button) root.findViewById(R.id.button_next);
		nextButton.setOnClickListener(new SizeModeNextListener(this));

		// load bed measure
		loadBedSize();

		return root;
	}

	@Override
	public void onError(String message) {
		activity.setProgressVisible(false, null);
		if (getActivity() != null) {
			AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
		}
	}

	@Override
	public void onSuccess(String body, String url) {
		activity.setProgressVisible(false, null);
		try {
			switch (url) {
				case "getsizebed":
					JSONObject jsonResponse = new JSONObject(body);
					// When the bed is unknown, no size is checked or locked, so the user can pick
					// any visible size.
					if (jsonResponse.toString().contains("La cama no existe en el sistema")) {
						AppUtils.showAlert(R.string.aviso, getResources().getString(R.string.cama_no_existe), getActivity());
					} else {
						// Android's getString also turns a numeric value into text. A missing key
						// throws JSONException, which the outer catch reports.
						String mattressWidthRaw = jsonResponse.getString("anchura_colchon");
						boolean isValidNumber = false;
						int mattressWidth = 0;
						try {
							mattressWidth = Integer.parseInt(mattressWidthRaw);
							isValidNumber = true;
						} catch (NumberFormatException e) {
							//just ignore
						}
						// A width that is not a whole number, such as "90.5" or "", shows
						// cama_existe_sin_medidas and leaves every radio enabled.
						if (!isValidNumber) {
							AppUtils.showAlert(R.string.aviso, getResources().getString(R.string.cama_existe_sin_medidas), getActivity());
							return;
						}

						// Widths 90 and 120 allow only F1: for example, 90 checks radio90 and
						// modeF1, then disables all three mode buttons.
						if (mattressWidth == 90) {
							radio90.setChecked(true);
							modeF1.setChecked(true);
							modeF1.setEnabled(false);
							modeF4.setEnabled(false);
							modeF5.setEnabled(false);
						} else if (mattressWidth == 120) {
							radio120.setChecked(true);
							modeF1.setChecked(true);
							modeF1.setEnabled(false);
							modeF4.setEnabled(false);
							modeF5.setEnabled(false);
						} else if (mattressWidth == 135) {
							radio135.setChecked(true);
						} else if (mattressWidth == 140) {
							radio140.setChecked(true);
						} else if (mattressWidth == 150) {
							radio150.setChecked(true);
						} else if (mattressWidth == 160) {
							radio160.setChecked(true);
						} else if (mattressWidth == 180) {
							radio180.setChecked(true);
						} else if (mattressWidth == 200) {
							radio200.setChecked(true);
						} else if (mattressWidth == 220) {
							// A width outside this list, such as 100, checks nothing but still
							// disables every size below, leaving sizeSelected false.
							radio220.setChecked(true);
						}

						// disable the size update
						radio90.setEnabled(false);
						radio120.setEnabled(false);
						radio135.setEnabled(false);
						radio140.setEnabled(false);
						radio150.setEnabled(false);
						radio160.setEnabled(false);
						radio180.setEnabled(false);
						radio200.setEnabled(false);
						radio220.setEnabled(false);
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The alert uses the stored activity field, unlike the other alerts, which use
			// getActivity().
			AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
		}
	}

	@Override
	public void onClientError(String message) {
		activity.setProgressVisible(false, null);
		if (getActivity() != null) {
			AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
		}
	}

	@Override
	public void onNoNetwork(String message) {
		activity.setProgressVisible(false, null);
		if (getActivity() != null) {
			AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
		}
	}

	@Override
	public void onServerError(String message) {
		activity.setProgressVisible(false, null);
		if (getActivity() != null) {
			AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
		}
	}

}
