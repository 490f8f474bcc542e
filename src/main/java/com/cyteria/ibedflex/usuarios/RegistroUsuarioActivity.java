/*
 * Registers a new user by e-mail or by phone, chosen by the "metodo" extra read in onCreate, with
 * one input field holding either the address or the number. submitRegistration checks the form
 * locally and posts it as JSON to "insertusuario" through ServerRequestTask, with this activity as
 * the ResultCallback, and onSuccess then branches on the endpoint string. For phone sign-ups a
 * dialog collects a code, which sendVerificationCode posts to "validarcode"; a positive reply
 * dismisses that dialog. showProgress blocks touches while a request is pending, and every
 * callback turns it off before showing its message.
 */
package com.cyteria.ibedflex.usuarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.Locale;

import org.json.JSONObject;

public class RegistroUsuarioActivity extends Activity implements ResultCallback {

    private LinearLayout rootLayout;
    private TextView progressMessage;
    private View progressLayout;

    private Resources resources;

    /**
     * Holds the "metodo" extra. The code compares it only against "mail", and any other value
     * takes the phone path for hints, validation and server replies.
     */
    private String registrationMethod = "";

    /////////////////////////////////////////////
    // fields
    /////////////////////////////////////////////

    EditText usernameField; // nombre de usuario

    EditText passwordField; // password
    EditText repeatPasswordField; // repetir password

    EditText emailField; // mail de usuario
    Switch policySwitch; // Aceptar politica

    TextView guaranteeLink; // link que muestra la garantia

    Button submitButton; // enviar formulario


    // Para ingreso de sms
    AlertDialog dialog;
    /**
     * Points into the layout of the current verification dialog and is reassigned each time
     * showPhoneVerificationDialog inflates a new one.
     */
    TextView errorMessage;

    ////////////////////////////////////
    // HTTP request
    ////////////////////////////////////

    final void sendVerificationCode(String code, String usuario) {

        // Sends the user value that insertusuario returned together with the typed code. The reply
        // arrives in onSuccess under the "validarcode" endpoint, or in one of the failure
        // callbacks.
        try {

            hideKeyboard();

            showProgress(true,null);

            JSONObject obj = new JSONObject();
            obj.put("usuario",usuario);
            obj.put("code",code);

            ServerRequestTask requestTask = new ServerRequestTask( this,"validarcode",obj.toString());
            requestTask.setListener(this);
            requestTask.execute();

        } catch (Exception ex) {

            // Failures in building the JSON or starting the task land here before any request is
            // queued, so no callback will arrive to hide the overlay; it is hidden here instead.
            showProgress(false,null);

            // Algo malo sucedió, informar y reintentar.
            AppUtils.showAlert(R.string.atencion,R.string.error_data_process,this);
        }

    }

    /**
     * Checks the form in a fixed order and stops at the first failure with an alert and no
     * request: empty fields, an "@" in the user name, differing passwords, an invalid e-mail or
     * phone for the chosen method, and finally an unchecked policy switch.
     */
    final void submitRegistration() {

        hideKeyboard();

        try {

            if (usernameField.getText().toString().equals("") || passwordField.getText().toString().equals("") ||
                    repeatPasswordField.getText().toString().equals("") || emailField.getText().toString().equals("")) {

                AppUtils.showAlert(R.string.atencion,R.string.datos_obligatorios,this);
                return;

            }

            // An "@" anywhere in the user name is refused, so "ana@x" fails while "ana_x" passes.
            if (usernameField.getText().toString().contains("@")) {

                AppUtils.showAlert(R.string.atencion,R.string.no_special_char,this);
                return;

            }

            if (!passwordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
                AppUtils.showAlert(R.string.atencion,R.string.pass_iguales,this);
                return;
            }

            // With method "mail" the field must match Patterns.EMAIL_ADDRESS; with any other
            // method it must pass isValidPhone.
            if (registrationMethod.equals("mail")) {

                if (!isValidEmail(emailField.getText().toString())) {

                    AppUtils.showAlert(R.string.atencion,R.string.mail_incorrecto,this);
                    return;
                }

            } else if (!isValidPhone(emailField.getText().toString())) {

                AppUtils.showAlert(R.string.atencion,R.string.phone_incorrecto,this);
                return;
            }

            if (!policySwitch.isChecked()) {

                AppUtils.showAlert(R.string.atencion,R.string.aceptar_politica,this);
                return;
            }

            // The overlay is shown only after every local check has passed. From here on either a
            // callback or the catch below hides it.
            showProgress(true, null);

            // Trae el codigo de idioma
            String langCode = Locale.getDefault().getLanguage();

            // Construir el objeto JSON
            JSONObject obj = new JSONObject();
            obj.put("nombre", usernameField.getText().toString());
            obj.put("password1", passwordField.getText().toString());
            obj.put("password2", repeatPasswordField.getText().toString());
            obj.put("mail",emailField.getText().toString());
            // Sends the language code of the device's default Locale, for example "es" or "en".
            obj.put("idioma", langCode);
            obj.put("metodo", registrationMethod);

            // Los usuarios registrados por phone deben verificar su telefono para activar su usuario.

            ServerRequestTask requestTask = new ServerRequestTask( this,"insertusuario",obj.toString());
            // AsyncTask delivers the result through onPostExecute on the UI thread, which calls
            // the listener directly, so the listener must be set before execute.
            requestTask.setListener(this);
            requestTask.execute();

        } catch (Exception ex) {

            showProgress(false,null);

            // Algo malo sucedió, informar y reintentar.
            AppUtils.showAlert(R.string.atencion,R.string.error_data_process,this);
        }

    }

    public void hideKeyboard() {
        // Oculta el teclado si está activo
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when it is taking input and some view has focus, because the
        // window token comes from the focused view.
        if (inputManager.isAcceptingText() && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onError(String endpoint) {

        // Reached for a code 200 reply whose body is empty or could not be read, or for any code
        // below 300 other than 200.
        showProgress(false,null);

        // Algo malo sucedió, informar y reintentar.
        AppUtils.showAlert(R.string.atencion,R.string.error_data_process,this);

    }

    @Override
    public void onSuccess(String result, String endpoint) {

        showProgress(false, null);

        try {

            // Every success body is parsed as a JSON object first; a body that is not an object
            // falls to the catch and shows the generic processing alert.
            JSONObject obj = new JSONObject(result);
            AlertDialog dialog;
            AlertDialog.Builder builder;

            // Branches on the endpoint string given to ServerRequestTask, so these case labels
            // must match the names used in submitRegistration and sendVerificationCode.
            switch (endpoint) {

                // A reply without a "Usuario" key is a refusal. The JSON text is searched for the
                // server's duplicate-user and duplicate-mail messages, and anything else gets the
                // generic alert.
                case "insertusuario":

                    // los errores se manejana sobre el JSON que es enviado por el server.
                    if (obj.has("Usuario") == false) {

                        // Error típico
                        if (obj.toString().contains("El usuario ya existe en el sistema")) {

                            AppUtils.showAlert(R.string.atencion,R.string.usuario_existente,this);

                        } else if (obj.toString().contains("El mail ya existe en el sistema")) {

                            // The duplicate-mail message also covers phone sign-ups, because the
                            // number travels in the "mail" field, so the alert wording follows the
                            // method.
                            if (registrationMethod.equals("mail")) {
                                AppUtils.showAlert(R.string.atencion,R.string.mail_existente,this);
                            } else {
                                AppUtils.showAlert(R.string.atencion,R.string.phone_existente,this);
                            }

                        } else {

                            AppUtils.showAlert(R.string.atencion,R.string.error_data_process,this);

                        }

                        break;
                    }

                    if (!registrationMethod.equals("mail")) {

                        // The "Usuario" value is passed to the verification dialog, whose show
                        // listener also receives the code field.
                        String userObject = obj.getString("Usuario");

                        showPhoneVerificationDialog(userObject);

                    } else {

                        // se genera el dialog para mail
                        builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);

                        builder.setTitle(R.string.atencion);
                        builder.setMessage(R.string.usuarioCreado);
                        builder.setIcon(R.drawable.icono_120);

                        // E-mail sign-ups get only this notice and no code step; the single button
                        // hands control to RegistroCancelDialogListener.
                        builder.setNegativeButton(R.string.aceptar, new RegistroCancelDialogListener(this));

                        dialog = builder.create();
                        dialog.show();

                    }

                    break;

                // Solo se valida por phone, solo se completa el exito de activar el usuario

                case "validarcode":

                    // los errores se manejana sobre el JSON que es enviado por el server.
                    if (obj.has("Usuario") == false) {

                        // El verificador era incorrecto, informar.
                        AppUtils.showAlert(R.string.atencion,R.string.verif_incorrect,this);

                    } else {

                        // On a wrong code the verification dialog stays open for another try. On
                        // success, this.dialog is that stored dialog, not the local variable of
                        // the same name assigned just below.
                        this.dialog.dismiss();
                        builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);

                        builder.setTitle(R.string.atencion);
                        builder.setMessage(R.string.usuarioActivado);
                        builder.setIcon(R.drawable.icono_120);

                        builder.setNegativeButton(R.string.aceptar, new RegistroExitDialogListener(this));

                        dialog = builder.create();
                        dialog.show();

                    }

                    break;

            }


        } catch (Exception e) {

            // Algo malo sucedió, informar y reintentar.
            AppUtils.showAlert(R.string.atencion,R.string.error_data_process,this);
        }


    }

    /*
   Muestra cuadro de dialogo con el mensaje. El cuadro se oculta cuando es recibida
   confirmación del servidor o cuando se produce un error.
    */
    public void showProgress(boolean show, String message) {
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches, so the form cannot be used
        // during a request. Each of the five callbacks clears it.
        if (show) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressMessage.setText(message);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.GONE);
            progressMessage.setText("");
        }
    }

    ////////////////////////////////////////
    // onClick a políticas
    ///////////////////////////////////////

    public void openPrivacyPolicy() {

        // Starts PoliticaPrivacidadActivity on top of this one.
        Intent intent = new Intent(this, PoliticaPrivacidadActivity.class);
        startActivity(intent);

    }

    ////////////////////////////////////
    // HTTP Callback respuestas negativas
    ///////////////////////////////////

    @Override
    public void onClientError(String endpoint) {

        // Covers reply codes from 300 to 499, for example a 404.
        showProgress(false,null);
        // Algo malo sucedió, informar y reintentar.
        AppUtils.showAlert(R.string.atencion,R.string.client_error,this);

    }

    @Override
    public void onNoNetwork(String endpoint) {

        // Reported when AppUtils.isNetworkAvailable returns false, before any connection is
        // opened.
        showProgress(false,null);
        // Algo malo sucedió, informar y reintentar.
        AppUtils.showAlert(R.string.atencion,R.string.imposibleConectar,this);

    }

    @Override
    public void onServerError(String endpoint) {

        // Covers codes of 500 and above, plus any exception while connecting, writing the body or
        // reading the status, such as the 15-second connect timeout.
        showProgress(false,null);
        // Algo malo sucedió, informar y reintentar.
        AppUtils.showAlert(R.string.atencion,R.string.error_server_connection,this);

    }

    ////////////////////////////////////////
    // dialog para verificacion de sms
    ///////////////////////////////////////

    // Muestra el dialog para ingresar el código de verificación, lo hace siempre que un usuario se registra exitosamente por teléfono

    public void showPhoneVerificationDialog(final String usuario) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
        builder.setIcon(R.drawable.icono_120);

        LayoutInflater inflater = getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.alert_dialog_register_phone, null);

        EditText codeEdit = (EditText) dialogContent.findViewById(R.id.edit_code);
        codeEdit.addTextChangedListener(new CodeTextWatcher(this));

        // Reassigned for each new dialog, so the field always refers to the error view of the
        // dialog currently shown.
        errorMessage = (TextView)dialogContent.findViewById(R.id.error_message);

        builder.setView(dialogContent);

        // Sin acciones en principio
        builder.setTitle(R.string.usuarioCreadoPhone);
        // Back presses and taps outside the dialog do not close it.
        builder.setCancelable(false);
        // Both buttons start with null listeners; their handling comes from
        // RegistroCodeDialogShowListener, attached below, which receives this activity, the code
        // field and the user value.
        builder.setPositiveButton(R.string.aceptar, null);
        builder.setNegativeButton(R.string.cancelar, null);

        // Creamos el dialog
        dialog = builder.create();

        // manejo de los botones al mostrarse el dialog
        dialog.setOnShowListener(new RegistroCodeDialogShowListener(this,codeEdit,usuario));

        // The dialog field keeps this instance so the "validarcode" success branch of onSuccess
        // can dismiss it.
        dialog.show();

    }

    ///////////////////////////////////////////////////
    // Utiles que son usados por los listeners
    ///////////////////////////////////////////////////

    public boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Accepts exactly eleven ASCII digits: "12345678901" passes, while "1234567890" (ten digits)
     * and "+1234567890" fail.
     */
    public boolean isValidPhone(String target) {

        boolean res = false;

        // solo numeros y 11
        if (target.matches("[0-9]+") && target.length() == 11) {
            res = true;
        }

        return res;

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Android Stuff
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_usuario);

        resources = getResources();

        // Read early because the hint of the shared field below depends on it.
        registrationMethod = getIntent().getStringExtra("metodo");

        progressLayout = findViewById(R.id.progressbarLayout);
        // The overlay starts hidden and appears only through showProgress(true, ...).
        progressLayout.setVisibility(View.GONE);

        rootLayout = (LinearLayout)findViewById(R.id.rect);

        progressMessage = (TextView)findViewById(R.id.txtProgressMessage);
        progressMessage.setText("");
        progressMessage.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorLineList));

        ////////////////////////////////////
        // Inicializo los fields
        ///////////////////////////////////

        usernameField = (EditText)findViewById(R.id.edit_usuario);
        passwordField = (EditText)findViewById(R.id.edit_password);
        repeatPasswordField = (EditText)findViewById(R.id.edit_repetir_pass);
        emailField = (EditText)findViewById(R.id.edit_mail);

        usernameField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        usernameField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        usernameField.setHint(resources.getString(R.string.usuario));

        passwordField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        passwordField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        passwordField.setHint(resources.getString(R.string.password));

        repeatPasswordField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        repeatPasswordField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        repeatPasswordField.setHint(resources.getString(R.string.repetir_pass));

        emailField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));
        emailField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.blanco));

        // The one field shows either an e-mail or a phone hint, and submitRegistration validates
        // it the same way.
        if (registrationMethod.equals("mail")) {

            emailField.setHint(resources.getString(R.string.mail));

        } else {

            emailField.setHint(resources.getString(R.string.telefono));

        }

        guaranteeLink = (TextView)findViewById(R.id.ver_garantia);
        // The guarantee link gets a RegistroUsuarioSubmitListener and the submit button a
        // RegistroUsuarioActionListener, each holding this activity.
        guaranteeLink.setOnClickListener(new RegistroUsuarioSubmitListener(this));

        policySwitch = (Switch)findViewById(R.id.switch_acepto_politica);

        submitButton = (Button)findViewById(R.id.button_enviar);
        submitButton.setOnClickListener(new RegistroUsuarioActionListener(this));

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
