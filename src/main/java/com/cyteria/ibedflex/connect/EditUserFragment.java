/*
 * Lets the logged-in user change their password. onCreateView loads the stored User and wires the
 * three password fields and the accept button. changePassword validates the input locally and
 * sends an editusuario request through ServerRequestTask, and the ResultCallback methods receive
 * the outcome. Every failure callback hides the progress indicator that changePassword showed and
 * raises an alert. On success the new password is re-encoded in the same Base64 form as the stored
 * one and saved, so later checks compare against it. changePassword relies on the views and
 * userEntity set in onCreateView.
 */
package com.cyteria.ibedflex.connect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import org.json.JSONObject;

/**
 * Muestra los datos del usuario para editar contraseña
 */
public class EditUserFragment extends Fragment implements ResultCallback {

    /**
     * Unlike getActivity(), this field keeps its value if the fragment detaches before a server
     * callback arrives.
     */
    MainActivity2 mainActivity;
    TextView userNameView;
    TextView currentPassView;
    TextView newPassView;
    TextView repeatPassView;
    Button acceptButton;
    /**
     * Loaded in onCreateView and replaced in onSuccess. changePassword reads its id and its Base64
     * password from here.
     */
    User userEntity;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtiene los elementos de la interfaz
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mis_datos, null);
        // The host activity must be a MainActivity2, or this cast throws ClassCastException.
        mainActivity = (MainActivity2) getActivity();
        mainActivity.setToolbarTitle(getString(R.string.mis_datos));
        userEntity = User.load(getActivity());
        userNameView = (TextView)rootView.findViewById(R.id.tv_nombre);
        userNameView.setText(getResources().getString(R.string.usuario)+":   "+userEntity.getUsername());
        currentPassView = (EditText)rootView.findViewById(R.id.tv_pass_actual);
        currentPassView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        currentPassView.setHint(getResources().getString(R.string.password_act));
        newPassView = (EditText)rootView.findViewById(R.id.new_pass);
        newPassView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        newPassView.setHint(getResources().getString(R.string.nueva_pass));
        repeatPassView = (EditText)rootView.findViewById(R.id.repeat_new_pass);
        repeatPassView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        repeatPassView.setHint(getResources().getString(R.string.repetir_pass));
        acceptButton = (Button)rootView.findViewById(R.id.button_aceptar);
        // Agrega el listener del botón de aceptar
        acceptButton.setOnClickListener(new ScanClickListener(this));
        // Retorna la vista establecida
        return rootView;
    }

    /**
     * Cambia la contraseña del usuario en el servidor
     */
    final void changePassword() {
        // Any exception in validation, decoding or request building lands in the catch, which
        // shows error_data_process.
        try {
            // Valida que los datos se hayan llenado
            if (currentPassView.getText().toString().equals("") || newPassView.getText().toString().equals("") || repeatPassView.getText().toString().equals("")) {
                // getActivity() is null when the fragment is detached. The alert is then skipped,
                // but the method still returns.
                if (getActivity() != null) {
                    AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, getActivity());
                }
                // Ya se mostró mensaje de error, cancela ejecución
                return;
            }
            // Ahora comprueba que las nuevas claves se hayan ingresado correctamente
            if (!newPassView.getText().toString().equals(repeatPassView.getText().toString())) {
                if (getActivity() != null) {
                    AppUtils.showAlert(R.string.atencion, R.string.pass_iguales, getActivity());
                }
                // Ya se mostró mensaje de error, cancela ejecución
                return;
            }
            // Determina la clave correcta del usuario y luego la contrasta con la que fue ingresada en el campo
            String storedPassword = new String();
            // The stored password is Base64 of "<seconds>" + PASSWORD_PREFIX + password, as built
            // in onSuccess, and this decoding reverses that.
            byte[] decodedBytes = Base64.decode(userEntity.getPassword(), Base64.DEFAULT);
            String decodedPassword = new String(decodedBytes);
            // split treats PASSWORD_PREFIX as a regular expression. Limit 2 keeps everything after
            // the first match in one piece, so "<seconds><prefix>ab<prefix>c" gives ["<seconds>",
            // "ab<prefix>c"].
            String[] passwordParts = decodedPassword.split(com.cyteria.ibedflex.AppConstants.PASSWORD_PREFIX, 2);
            // If the prefix is absent, split returns a single element. Index 1 then throws
            // ArrayIndexOutOfBoundsException, which the catch turns into the error alert.
            storedPassword = passwordParts[1];
            if (!currentPassView.getText().toString().equals(storedPassword)) {
                if (getActivity() != null) {
                    AppUtils.showAlert(R.string.atencion, R.string.pass_act_incorrecta, getActivity());
                }
                // Ya se mostró mensaje de error, cancela ejecución
                return;
            }
            // Muestra el progreso
            mainActivity.setProgressVisible(true, getString(R.string.cargando));
            // Envía los datos al servidor
            JSONObject params = new JSONObject();
            // The request carries the user id and both copies of the new password. The current
            // password is checked only on the device and is not part of the request.
            params.put("usuario", userEntity.getId());
            params.put("password1", newPassView.getText().toString());
            params.put("password2", repeatPassView.getText().toString());
            // onSuccess matches its id argument against this same string to pick its handling
            // branch.
            String accion = "editusuario";
            ServerRequestTask task = new ServerRequestTask(mainActivity, accion, params.toString());
            // The listener is set before execute, so the task has a callback from the moment it
            // starts.
            task.setListener(this);
            task.execute(new Void[0]);
        } catch (Exception e) {
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Each error callback hides progress unconditionally, because changePassword always shows it
     * before starting the request.
     */
    @Override
    public void onError(String provider) {
        // Se mostró progreso, oculta
        mainActivity.setProgressVisible(false, null);
        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    /**
     * Only the editusuario id is handled. Any other id skips the switch and does nothing beyond
     * hiding progress.
     */
    @Override
    public void onSuccess(String response, String id) {
        // Se mostró progreso, oculta
        if (mainActivity.isProgressVisible()) {
            mainActivity.setProgressVisible(false, null);
        }
        try {
            // Determina cuál ha sido el resultado del proceso
            switch (id) {
                case "editusuario":
                    // An unparseable body throws JSONException, which falls through to the catch
                    // and the error alert.
                    JSONObject serverResponse = new JSONObject(response);
                    // Verifica si se ha retornado el objeto usuario
                    if (serverResponse.has("Usuario")) {
                        // The new password is read from the field here, before the fields are
                        // cleared further down.
                        String pass = newPassView.getText().toString();
                        // Builds "<epoch seconds>" + PASSWORD_PREFIX + password, the exact form
                        // changePassword splits. Integer division drops the milliseconds, so
                        // 1234567 ms gives "1234".
                        String toEncode = (Long.valueOf((System.currentTimeMillis() / 1000)).toString())+com.cyteria.ibedflex.AppConstants.PASSWORD_PREFIX+pass;
                        byte[] dataBytes = toEncode.getBytes("UTF-8");
                        // Convierte estos datos a Base64
                        String encodedData = Base64.encodeToString(dataBytes, Base64.DEFAULT);
                        // Crea el nuevo usuario a guardar
                        User user = new User(userEntity.getId(), userEntity.getUsername(), encodedData);
                        // Replacing userEntity makes a second change on the same screen compare
                        // against the new password rather than the old one.
                        userEntity = user;
                        if (getActivity() != null) {
                            // Saving needs a Context, so it happens only while the fragment is
                            // still attached.
                            User.save(user, getActivity());
                        }
                        // Limpia los campos
                        currentPassView.setText("");
                        newPassView.setText("");
                        repeatPassView.setText("");
                        if (getActivity() != null) {
                            AppUtils.showAlert(R.string.atencion, R.string.usuario_modi, getActivity());
                        }
                    } else {
                        // A reply without a Usuario key is treated as a failed edit.
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // mainActivity is used instead of getActivity() here, so the alert still has a
            // context.
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, mainActivity);
        }
    }

    /**
     * Each failure callback maps one kind of failure to its own message: client_error here, then
     * imposibleConectar and error_server_connection below.
     */
    @Override
    public void onClientError(String provider) {
        // Se mostró progreso, oculta
        mainActivity.setProgressVisible(false, null);

        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
        }
    }

    @Override
    public void onNoNetwork(String provider) {
        // Se mostró progreso, oculta
        mainActivity.setProgressVisible(false, null);

        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
        }
    }

    @Override
    public void onServerError(String provider) {
        // Se mostró progreso, oculta
        mainActivity.setProgressVisible(false, null);

        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
        }
    }
}
