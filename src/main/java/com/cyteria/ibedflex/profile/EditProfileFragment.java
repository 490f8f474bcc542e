/*
 * Screen for renaming the current profile and switching its mode between automatic, the fe option
 * and manual. onCreateView fills the form from activity.currentEntity, and the save button leads
 * to saveProfile. saveProfile either rejects the input, hands manual mode to ManualInfoFragment,
 * or posts an updateperfil request whose reply reaches onSuccess or one of the failure callbacks.
 * selectedMode carries the chosen mode from saveProfile to onSuccess, which writes it into
 * currentEntity only after the server confirms.
 */
package com.cyteria.ibedflex.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements ResultCallback {
    /**
     * Set in onCreateView, and every other method dereferences it, so they all assume the view was
     * created first.
     */
    MainActivity2 activity;

    EditText nameField;
    Switch feSwitch,
            manualSwitch;
    Button saveButton;

    RelativeLayout bedImageLayout;
    ImageView tube1, tube2, tube3, tube4, tube5, tube6, tube7, tube8;
    TextView switchLabel;

    /**
     * Mode chosen on the last save, one of "0", "1" or "2", which onSuccess reads back once the
     * server replies.
     */
    String selectedMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.modificar_perfil, null);

        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.perfil));

        bedImageLayout = (RelativeLayout) v.findViewById(R.id.linear_img_cama);
        switchLabel = (TextView) v.findViewById(R.id.text_switch_manual);
        switchLabel.setText(getResources().getString(R.string.automatico) + "/" + getResources().getString(R.string.manual));
        nameField = (EditText) v.findViewById(R.id.edit_nombre_perfil);
        nameField.setText(activity.currentEntity.getName());
        feSwitch = (Switch) v.findViewById(R.id.switch_fe);
        manualSwitch = (Switch) v.findViewById(R.id.switch_manual);
        saveButton = (Button) v.findViewById(R.id.button_guardar);

        saveButton.setOnClickListener(new SaveProfileClickListener(this));

        tube1 = (ImageView) v.findViewById(R.id.tubo1);
        tube2 = (ImageView) v.findViewById(R.id.tubo2);
        tube3 = (ImageView) v.findViewById(R.id.tubo3);
        tube4 = (ImageView) v.findViewById(R.id.tubo4);
        tube5 = (ImageView) v.findViewById(R.id.tubo5);
        tube6 = (ImageView) v.findViewById(R.id.tubo6);
        tube7 = (ImageView) v.findViewById(R.id.tubo7);
        tube8 = (ImageView) v.findViewById(R.id.tubo8);

        // The tubes string must hold at least eight characters, one per tube view in order, or
        // charAt throws StringIndexOutOfBoundsException. Each character is turned into a drawable
        // by AppUtils.getTubeDrawable.
        String tubes = activity.currentEntity.getTubes();
        bedImageLayout.setBackgroundResource(R.drawable.cama_chico2);
        tube1.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(0)));
        tube2.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(1)));
        tube3.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(2)));
        tube4.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(3)));
        tube5.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(4)));
        tube6.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(5)));
        tube7.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(6)));
        tube8.setImageResource(AppUtils.getTubeDrawable(tubes.charAt(7)));

        // Mode "0" leaves both switches off and "1" turns fe on. "2" turns manual on and disables
        // both switches so they cannot be changed here. Any other value keeps the layout's
        // defaults.
        if (activity.currentEntity.getMode().equals("0")) {
            manualSwitch.setChecked(false);
            feSwitch.setChecked(false);
            feSwitch.setEnabled(true);
            manualSwitch.setEnabled(true);
        } else if (activity.currentEntity.getMode().equals("1")) {
            manualSwitch.setChecked(false);
            feSwitch.setChecked(true);
            feSwitch.setEnabled(true);
            manualSwitch.setEnabled(true);
        } else if (activity.currentEntity.getMode().equals("2")) {
            manualSwitch.setChecked(true);
            feSwitch.setChecked(false);
            feSwitch.setEnabled(false);
            manualSwitch.setEnabled(false);
        }

        // The listeners are attached after the initial setChecked calls, so filling the form does
        // not fire them.
        feSwitch.setOnCheckedChangeListener(new FeSwitchCheckListener(this));

        manualSwitch.setOnCheckedChangeListener(new ManualSwitchCheckListener(this));

        return v;
    }

    final void saveProfile() {
        try {
            // An empty name stops the save with a required-data alert, but a name of only spaces
            // passes this check.
            if (nameField.getText().toString().equals("")) {
                AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, getActivity());
                return;
            }
            // Manual wins over fe: with both switches on, mode ends up "2" because its check runs
            // last.
            String mode = "0";
            if (feSwitch.isChecked()) mode = "1";
            if (manualSwitch.isChecked()) mode = "2";

            selectedMode = mode;

            // A save counts as unchanged only when the mode and the name both match and the mode
            // is not manual, so manual always goes on to ManualInfoFragment. Example: mode "1"
            // with the name changed from A to B fails this test and reaches the server request.
            if (activity.currentEntity.getMode().equals(mode) && activity.currentEntity.getName().equals(nameField.getText().toString()) && !mode.equals("2")) {
                if (getActivity() != null)
                    AppUtils.showAlert(R.string.atencion, R.string.perfil_no_modificado, getActivity());
            } else if (mode.equals("2")) {
                // For manual mode the name and the "SI" flags are stored on the activity, and no
                // request is sent from this screen.
                activity.editedProfileName = nameField.getText().toString();
                activity.editingProfile = "SI";
                activity.cancelToProfileList = "SI";
                activity.openFragment(ManualInfoFragment.class.getName(),
                        "InfocambioManualFragment", true, R.id.modificar_perfil);
            } else {

                // Progress stays visible until onSuccess or a failure callback hides it.
                activity.setProgressVisible(true, getString(R.string.cargando));

                User userEntity = User.load(getActivity());

                // Body for the updateperfil operation: the user id, the profile's id and date, the
                // new mode under ergonomica and the edited name under nombrePerfil.
                JSONObject requestObject = new JSONObject();
                requestObject.put("usuario", userEntity.getId());
                requestObject.put("idPerfiles", activity.currentEntity.getProfileId());
                requestObject.put("fecha", activity.currentEntity.getDate());
                requestObject.put("ergonomica", mode);
                requestObject.put("nombrePerfil", nameField.getText().toString());

                ServerRequestTask requestTask = new ServerRequestTask(activity, "updateperfil", requestObject.toString());
                requestTask.setListener(this);
                requestTask.execute();
            }
        } catch (Exception e) {
            // Failures in building the JSON or starting the task land here, which hides progress
            // that may already be showing.
            activity.setProgressVisible(false, null);
            if (getActivity() != null)
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Each failure callback hides progress first and shows its alert only while getActivity() is not null.
     */
    @Override
    public void onError(String errorType) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
    }

    @Override
    public void onSuccess(String result, String operationType) {

        // Progress is hidden before parsing, so it goes away on every outcome, parse errors
        // included.
        if (activity.isProgressVisible()) activity.setProgressVisible(false, null);

        try {
            // Only updateperfil is handled, and any other operation type just hides progress.
            switch (operationType) {
                case "updateperfil": {
                    JSONObject response = new JSONObject(result);
                    // A reply containing the "Id perfil" key means the update took effect.
                    // entityList is replaced by an empty list and currentEntity takes the mode
                    // kept in selectedMode.
                    if (response.has("Id perfil")) {
                        activity.entityList = new ArrayList<>();
                        activity.currentEntity.setMode(selectedMode);

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                        builder2.setTitle(R.string.atencion);
                        builder2.setMessage(R.string.perfil_actualizado);
                        builder2.setIcon(R.drawable.icono_120);
                        builder2.setNegativeButton(R.string.aceptar, new ProfileUpdatedListener(this));
                        AlertDialog mainDialog2 = builder2.create();
                        mainDialog2.show();

                    } else AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses activity rather than getActivity(), so this alert does not check whether the
            // fragment is still attached.
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    @Override
    public void onClientError(String message) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String message) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String message) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
    }
}
