/*
 * Shows a recommended eight-tube pressure profile and saves it under a name. When the view is
 * created, it asks the server for a profile built from the body data in the fragment arguments, or
 * from the measured pressures held by the activity. It then draws each tube and stores the
 * pressure string on the activity for the chosen side. The save button calls saveProfile, which
 * posts the name, user, body data, function flag and pressure string to "insertperfil". Each
 * request shows the progress indicator first. Replies come back through the ResultCallback
 * methods, and onSuccess tells them apart by urlFrom.
 */
package com.cyteria.ibedflex.bed2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFormFragment extends Fragment implements ResultCallback {
    MainActivity2 activity;
    ImageView tube1;
    ImageView tube2;
    ImageView tube3;
    ImageView tube4;
    ImageView tube5;
    ImageView tube6;
    ImageView tube7;
    ImageView tube8;
    EditText nameInput;
    Button nextButton;
    RelativeLayout bedLayout;
    ImageView infoIcon;
    Switch feSwitch;
    /**
     * Supplies "posicion", "sexo", "altura" and "peso" to both requests, plus "complexion" to the
     * first one.
     */
    Bundle arguments;
    /**
     * Stays empty until a profile reply arrives, and saveProfile sends whatever it holds at that
     * moment.
     */
    String pressureValues = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.result_perfil, null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.nuevo_perfil));
        nameInput = (EditText) root.findViewById(R.id.tv_nombre_perfil);
        nameInput.setHint(getResources().getString(R.string.nombre_perfil));
        nameInput.setHintTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        tube1 = (ImageView) root.findViewById(R.id.tubo1);
        tube2 = (ImageView) root.findViewById(R.id.tubo2);
        tube3 = (ImageView) root.findViewById(R.id.tubo3);
        tube4 = (ImageView) root.findViewById(R.id.tubo4);
        tube5 = (ImageView) root.findViewById(R.id.tubo5);
        tube6 = (ImageView) root.findViewById(R.id.tubo6);
        tube7 = (ImageView) root.findViewById(R.id.tubo7);
        tube8 = (ImageView) root.findViewById(R.id.tubo8);
        bedLayout = (RelativeLayout) root.findViewById(R.id.linear_img_cama);
        infoIcon = (ImageView) root.findViewById(R.id.img_info_fe);
        infoIcon.setOnClickListener(new InfoClickListener(this));
        feSwitch = (Switch) root.findViewById(R.id.switch_fe);
        nextButton = (Button) root.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new SaveProfileClickListener(this));
        // Reset here so each newly created view starts without a previous profile.
        pressureValues = "";

        arguments = this.getArguments();

        bedLayout.setBackgroundResource(R.drawable.cama_chico2);
        requestPressureProfile();

        return root;
    }

    private void requestPressureProfile() {
        try {
            activity.setProgressVisible(true, getString(R.string.cargando));
            JSONObject jsonObject = new JSONObject();
            String url;

            // With no measured pressures on the activity, the complexion-based endpoint is used.
            // Otherwise the "real" endpoint sends activity.stringList in place of complexion.
            if (activity.stringList == null) {
                jsonObject.put("position", arguments.getString("posicion"));
                jsonObject.put("gender", arguments.getString("sexo"));
                // Height and weight are truncated to int, so 175.9 is sent as 175.
                jsonObject.put("height", (int) arguments.getDouble("altura"));
                jsonObject.put("weight", (int) arguments.getDouble("peso"));
                jsonObject.put("complexion", arguments.getString("complexion"));
                url = "getprofilebasedonpressuremapping";
            } else {
                jsonObject.put("position", arguments.getString("posicion"));
                jsonObject.put("gender", arguments.getString("sexo"));
                jsonObject.put("height", (int) arguments.getDouble("altura"));
                jsonObject.put("weight", (int) arguments.getDouble("peso"));
                jsonObject.put("pressureValues", activity.stringList);
                url = "getprofilebasedonpressuremappingreal";
            }

            // The endpoint name is passed as the URL. onSuccess receives it back as urlFrom to
            // choose the handling.
            ServerRequestTask task = new ServerRequestTask(activity, url, jsonObject.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception e) {
            activity.setProgressVisible(false, null);
            if (getActivity() != null) {
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    @Override
    public void onSuccess(String result, String urlFrom) {
        // Hidden only if still visible, since both reply types reach this method.
        if (activity.isProgressVisible()) {
            activity.setProgressVisible(false, null);
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            // Both profile endpoints return the same shape, so they share one branch.
            switch (urlFrom) {
                case "getprofilebasedonpressuremappingreal":
                case "getprofilebasedonpressuremapping":
                    if (jsonObject.has("Perfil")) {
                        JSONArray valuesArray = jsonObject.getJSONArray("Perfil");
                        // The first element of "Perfil" must have at least eight characters,
                        // because indices 0 to 7 are read below. A shorter value throws and ends
                        // in the catch block with the error alert.
                        String profileValues = valuesArray.getString(0);

                        // Paired tubes: positions 0 and 2 take the values of 1 and 3
                        StringBuilder pressureBuilder = new StringBuilder(profileValues);
                        // For example, "12345678" becomes "22445678".
                        pressureBuilder.setCharAt(0, profileValues.charAt(1));
                        pressureBuilder.setCharAt(2, profileValues.charAt(3));
                        pressureValues = pressureBuilder.toString();

                        // selectedSide holds the chosen side, and "ambos" is stored in the same slot
                        // as the left side. Any other value stores nothing, but the tubes are
                        // still drawn.
                        if (activity.selectedSide.equals("izquierdo")) {
                            activity.leftPressures = pressureValues;
                        } else if (activity.selectedSide.equals("derecho")) {
                            activity.rightPressures = pressureValues;
                        } else if (activity.selectedSide.equals("ambos")) {
                            activity.leftPressures = pressureValues;
                        }

                        // Each of the eight characters is passed to AppUtils.tubeResource, which
                        // picks the image for its tube in order.
                        tube1.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(0)));
                        tube2.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(1)));
                        tube3.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(2)));
                        tube4.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(3)));
                        tube5.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(4)));
                        tube6.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(5)));
                        tube7.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(6)));
                        tube8.setImageResource(AppUtils.tubeResource(pressureBuilder.charAt(7)));
                    } else {
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }

                    break;
                case "insertperfil":
                    // The insert reply is checked by searching the whole JSON text for the
                    // server's duplicate-name message, then for its insert-failure message.
                    // Anything else counts as success.
                    if (jsonObject.toString().contains("Ya hay perfil con este nombre")) {
                        AppUtils.showAlert(R.string.atencion, R.string.perfil_con_ese_nombre, getActivity());
                    } else {
                        if (jsonObject.toString().contains("No se ha podido insertar el perfil")) {
                            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                        } else {
                            // A success reply without "Id perfil" throws and reaches the catch
                            // block. Weight and height are stored as the text of the doubles, so
                            // 70 becomes "70.0". entityList is reset to an empty list.
                            activity.profileId = jsonObject.getString("Id perfil");
                            activity.profileName = nameInput.getText().toString();
                            activity.profileWeight = String.valueOf(arguments.getDouble("peso"));
                            activity.profileHeight = String.valueOf(arguments.getDouble("altura"));
                            activity.entityList = new ArrayList<>();

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                            builder.setTitle(R.string.atencion);
                            builder.setMessage(R.string.perfil_guardado_recomendaciones);
                            builder.setIcon(R.drawable.icono_120);
                            // The only button is the negative one. It hands this fragment to
                            // OpenProfileOptionsListener to continue.
                            builder.setNegativeButton(R.string.aceptar, new OpenProfileOptionsListener(this));
                            builder.create().show();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    /**
     * Each error callback hides the progress indicator and shows an alert whose message names the
     * failure kind. The alert is skipped when the fragment has no activity.
     */
    @Override
    public void onClientError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
        }
    }

    @Override
    public void onNoNetwork(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
        }
    }

    @Override
    public void onServerError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
        }
    }

    /**
     * Called from SaveProfileClickListener. Only an exactly empty name is rejected, and it is
     * rejected before any progress is shown, so a name made of spaces passes.
     */
    final void saveProfile() {
        try {
            if (getActivity() != null && nameInput.getText().toString().equals("")) {
                AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, getActivity());
                return;
            }
            activity.setProgressVisible(true, getString(R.string.cargando));
            String functionValue;

            // The switch state is sent as "1" for on and "0" for off.
            if (feSwitch.isChecked()) {
                functionValue = "1";
            } else {
                functionValue = "0";
            }

            User user = User.load(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nombre", nameInput.getText().toString());
            jsonObject.put("descripcion", " - ");
            jsonObject.put("usuario", user.getId());
            jsonObject.put("posicion", arguments.getString("posicion"));
            jsonObject.put("sexo", arguments.getString("sexo"));
            // Unlike the profile request, height and weight go out as strings of the doubles, for
            // example "175.0".
            jsonObject.put("altura", String.valueOf(arguments.getDouble("altura")));
            jsonObject.put("peso", String.valueOf(arguments.getDouble("peso")));
            jsonObject.put("funcion", functionValue);
            // Sends the paired string built in onSuccess, or an empty string if no profile has
            // arrived.
            jsonObject.put("presiones", pressureValues);
            ServerRequestTask requestTask = new ServerRequestTask(activity, "insertperfil", jsonObject.toString());
            requestTask.setListener(this);
            requestTask.execute();
        } catch (Exception e) {
            activity.setProgressVisible(false, null);
            if (getActivity() != null) {
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            }
            e.printStackTrace();
        }
    }
}
