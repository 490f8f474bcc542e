/*
 * Lets the user rename the bed held in the host activity's alternateImatt and change its mode,
 * then sends the result to the server. onCreateView fills the form from alternateImatt and the
 * activity's deviceName, which must already be set, and wires BedTypeListener to the mode radios
 * and SaveBedClickListener to the accept button. saveBed posts an "editarimatt" request through
 * ServerRequestTask with this fragment as its ResultCallback. The callbacks below hide the
 * progress indicator and report the outcome with a dialog.
 */
package com.cyteria.ibedflex.bed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import org.json.JSONObject;

/**
 * Fragment en el que introducir el nombre y el modo de la cama.
 * Toma la cama a editar de la actividad y el objeto usuario.
 */
public class EditBedFragment extends android.support.v4.app.Fragment implements ResultCallback {

	MainActivity2 activity;
	EditText nameInput;
	ImageView bedImage;
	RadioGroup modeGroup;
	/**
	 * Written into alternateImatt as its mode on save, replacing the stored mode. It starts as the
	 * stored mode.
	 */
	String selectedValue = "";
	RadioButton radio1;
	RadioButton radio2;
	RadioButton radio3;
	RadioButton radio4;
	Button acceptButton;

	public EditBedFragment() {
		// Constructor por defecto
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout_* attributes are not
		// applied.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.editar_cama, null);

		// The host must be a MainActivity2, otherwise this cast throws ClassCastException.
		activity = (MainActivity2) getActivity();
		activity.setToolbarTitle(getString(R.string.editar_cama));

		//inputs
		nameInput = (EditText) root.findViewById(R.id.imatt_name);
		// Drawable.setTint exists from API 21, so on older versions the input keeps its default
		// underline colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			nameInput.getBackground().setTint(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorLineList));
		}
		// alternateImatt must be non-null here, or the screen fails with NullPointerException.
		nameInput.setText(activity.alternateImatt.getName());
		bedImage = (ImageView) root.findViewById(R.id.img_bed);
		//textviews
		TextView macTextView = (TextView) root.findViewById(R.id.txt_mac);
		macTextView.setText(activity.deviceName);
		//radios
		modeGroup = (RadioGroup) root.findViewById(R.id.radio_modo);
		// The listener is attached before the radios are pre-checked below, so it is also notified
		// of that programmatic selection.
		modeGroup.setOnCheckedChangeListener(new BedTypeListener(this));
		radio1 = (RadioButton) root.findViewById(R.id.f1);
		radio2 = (RadioButton) root.findViewById(R.id.f2);
		radio3 = (RadioButton) root.findViewById(R.id.f3);
		radio4 = (RadioButton) root.findViewById(R.id.f4);

		selectedValue = activity.alternateImatt.getMode();
		// Pre-selects the radio for the stored mode. A mode outside "1" to "5" leaves none
		// checked (and the stored mode is saved as it is), and a null mode throws
		// NullPointerException.
		if (activity.alternateImatt.getMode().equals("1")) {
			radio1.setChecked(true);
		} else if (activity.alternateImatt.getMode().equals("2")) {
			radio2.setChecked(true);
		} else if (activity.alternateImatt.getMode().equals("3")) {
			radio3.setChecked(true);
		} else if (activity.alternateImatt.getMode().equals("4")) {
			radio4.setChecked(true);
		} else if (activity.alternateImatt.getMode().equals("5")) {
			// Mode "5" has no radio of its own: radio1 is shown checked and all four radios are
			// disabled, so the mode cannot be changed on this screen.
			radio1.setChecked(true);
			radio1.setEnabled(false);
			radio2.setEnabled(false);
			radio3.setEnabled(false);
			radio4.setEnabled(false);
		}

		//buttons
		acceptButton = (Button) root.findViewById(R.id.button_aceptar);
		acceptButton.setOnClickListener(new SaveBedClickListener(this));

		return root;
	}

	/**
	 * Envia al servidor el nombre y el modo de funcionamiento de la cama editada.
	 * Si no se ha rellenado el nombre muestra un aviso.
	 */
	final void saveBed() {
		try {
			// The empty-name check only applies while getActivity() is non-null; when detached,
			// the save goes ahead.
			if (nameInput.getText().toString().equals("") &&
					getActivity() != null) {
				AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, getActivity());
				return;
			}

			// The check keeps an indicator that is already showing from being set up a second
			// time.
			if (!activity.isProgressVisible()) {
				activity.setProgressVisible(true, getString(R.string.cargando));
			}
			User user = User.load(getActivity());
			// The mode is written into the shared alternateImatt before the request, so the
			// in-memory bed keeps the new mode even if the server later rejects the change.
			activity.alternateImatt.setMode(selectedValue);
			JSONObject requestData = new JSONObject();
			// The name comes from the text field, not from alternateImatt, whose name is not
			// updated here.
			requestData.put("nombre", nameInput.getText().toString());
			requestData.put("idImatts", activity.alternateImatt.getIdImatts());
			requestData.put("usuario", user.getId());
			// The coordinates are sent back unchanged from the stored bed.
			requestData.put("cord_x", activity.alternateImatt.getCoordX());
			requestData.put("cord_y", activity.alternateImatt.getCoordY());
			requestData.put("modo_funcionamiento", activity.alternateImatt.getMode());

			// onSuccess switches on this same "editarimatt" string to pick the response handling.
			ServerRequestTask connection = new ServerRequestTask(activity, "editarimatt", requestData.toString());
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
	public void onError(String message) {
		// Each failure callback hides the progress first and shows an alert only when getActivity() is
		// non-null.
		activity.setProgressVisible(false, null);
		if (getActivity() != null) {
			AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
		}
	}

	@Override
	public void onSuccess(String body, String url) {
		if (activity.isProgressVisible()) {
			activity.setProgressVisible(false, null);
		}

		try {

			// Any url other than "editarimatt" falls through and does nothing.
			switch (url) {
				case "editarimatt":
					JSONObject jsonResponse = new JSONObject(body);
					// Success is recognised by a substring of the re-serialised JSON, not by a
					// field. A body that is not valid JSON throws and ends in the catch, which
					// shows error_data_process.
					if (jsonResponse.toString().contains("Cama modificada correctamente")) {
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.DialogCustomTheme);
						builder.setTitle(R.string.info);
						builder.setMessage(R.string.cama_actualizada_perfil);
						builder.setIcon(R.drawable.icono_120);
						// The dialog's only button is the negative one, labelled aceptar, and
						// CancelClearListener handles it.
						builder.setNegativeButton(R.string.aceptar, new CancelClearListener(this));
						builder.create().show();
					} else {
						if (getActivity() != null) {
							AppUtils.showAlert(R.string.atencion, R.string.problemas_insert_imatt, getActivity());
						}
						return;
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (getActivity() != null) {
				AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
			}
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
