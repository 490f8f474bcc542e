/*
 * Runs password recovery in two server steps. The user picks email or phone, which sets metodo,
 * then sends a user identifier as an "olvidocontr" request. For mail, onSuccess shows a notice and
 * finishes. For phone, it opens a code dialog for the user returned by the server. The code typed
 * there goes back as a "validarcodepass" request, and a match shows the new password. Every
 * request turns on the touch-blocking overlay through setLoading, and every ResultCallback method
 * turns it off again, so the two calls must stay paired.
 */
package com.cyteria.ibedflex.usuarios;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.Locale;

import org.json.JSONObject;

public class RestablecerPassActivity extends Activity implements ResultCallback {

    /**
     * These fields are package-private because the helper listeners and watchers in this package
     * use them. dialogErrorText is replaced each time showCodeDialog builds a dialog.
     */
    EditText usuarioInput;
    Button sendButton;
    TextView errorText, dialogErrorText;
    private TextView emailLabel, phoneLabel, progressMessage;
    private View emailLine, phoneLine, progressLayout;
    private Resources resources;
    /**
     * Set by showCodeDialog and read by RestablecerCodeDialogShowListener and by the
     * "validarcodepass" branch of onSuccess, so that branch relies on showCodeDialog having run
     * first.
     */
    AlertDialog codeDialog;

    /**
     * Recovery channel sent to the server: "mail" or "telefono" once selectRecoveryMethod has run.
     * onCreate first overwrites it with the "metodo" intent extra.
     */
    private String metodo = "";

    /**
     * Switches the tab highlight. The chosen label gets the accent colour and bold text, and its
     * underline grows to 3 pixels while the other shrinks to 1. The input hint names the matching
     * identifier. Input and error text are cleared first, so a value typed for one channel is not
     * sent under the other.
     */
    void selectRecoveryMethod(boolean email) {

        if (usuarioInput != null) {
            usuarioInput.setText(null);
        }
        if (errorText != null) {
            errorText.setText(null);
        }
        if (email) {
            phoneLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark2));
            phoneLabel.setTypeface(null, Typeface.NORMAL);
            phoneLine.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
            emailLabel.setTextColor(getResources().getColor(R.color.colorAccent2));
            emailLabel.setTypeface(null, Typeface.BOLD);
            emailLine.setBackgroundColor(getResources().getColor(R.color.colorAccent2));
            usuarioInput.setHint(resources.getString(R.string.usuario) + " / " + resources.getString(R.string.mail));
            this.metodo = "mail";
            emailLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
            phoneLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        } else {
            phoneLabel.setTextColor(getResources().getColor(R.color.colorAccent2));
            phoneLabel.setTypeface(null, Typeface.BOLD);
            phoneLine.setBackgroundColor(getResources().getColor(R.color.colorAccent2));
            emailLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark2));
            emailLabel.setTypeface(null, Typeface.NORMAL);
            emailLine.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
            phoneLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
            emailLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            usuarioInput.setHint(resources.getString(R.string.usuario) + " / " + resources.getString(R.string.telefono));
            this.metodo = "telefono";
        }
    }

    /**
     * An empty input only shows the required-data message and sends nothing. Otherwise the body is
     * a JSON object such as {"usuario":"u1","idioma":"es","metodo":"mail"}, where idioma is the
     * device's language code.
     */
    final void requestPasswordReset() {

        hideKeyboard();

        try {

            if (usuarioInput.getText().toString().equals("")) {
                if (errorText != null) {
                    errorText.setText(getString(R.string.datos_obligatorios));
                }
            } else {

                setLoading(true, null);
                String idioma = Locale.getDefault().getLanguage();
                JSONObject jsonDts = new JSONObject();
                jsonDts.put("usuario", usuarioInput.getText().toString());
                jsonDts.put("idioma", idioma);
                jsonDts.put("metodo", metodo);

                // The second argument is the name onSuccess switches on, so it must match the case
                // label there.
                ServerRequestTask task = new ServerRequestTask(this, "olvidocontr", jsonDts.toString());
                task.setListener(this);
                task.execute();
            }

        } catch (Exception excp) {
            // Reached when JSON building or task setup throws. The overlay is cleared so the
            // window does not stay blocked.
            setLoading(false, null);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, this);
        }

    }

    /**
     * Receives the usuario captured when the code dialog was built, which is the value the server
     * returned and not the raw input. The reply reaches onSuccess as "validarcodepass" while the
     * code dialog is still open.
     */
    final void validateCode(String code, String usuario) {

        hideKeyboard();

        try {

            setLoading(true, null);
            JSONObject jsonDts = new JSONObject();
            jsonDts.put("usuario", usuario);
            jsonDts.put("code", code);

            ServerRequestTask task = new ServerRequestTask(this, "validarcodepass", jsonDts.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception excp) {
            setLoading(false, null);
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.restablecer_pass);
        resources = getResources();

        progressLayout = findViewById(R.id.progressbarLayout);
        progressLayout.setVisibility(View.GONE);
        progressMessage = (TextView) findViewById(R.id.txtProgressMessage);
        progressMessage.setText("");
        progressMessage.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorLineList));

        // The launching intent picks the starting tab: "mail" selects email, and any other value
        // selects phone.
        metodo = getIntent().getStringExtra("metodo");

        usuarioInput = (EditText) findViewById(R.id.edit_usuario);
        usuarioInput.addTextChangedListener(new UsuarioTextWatcher(this));
        usuarioInput.clearFocus();

        emailLabel = (TextView) findViewById(R.id.email);
        emailLine = findViewById(R.id.line_email);
        phoneLabel = (TextView) findViewById(R.id.phone);
        phoneLine = findViewById(R.id.line_phone);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.lyt_phone);
        LinearLayout emailLayout = (LinearLayout) findViewById(R.id.lyt_email);
        errorText = (TextView) findViewById(R.id.error);

        phoneLayout.setVisibility(View.VISIBLE);
        phoneLayout.setOnClickListener(new PhoneOptionClickListener(this));
        emailLayout.setVisibility(View.VISIBLE);
        emailLayout.setOnClickListener(new EmailOptionClickListener(this));

        if (metodo.equals("mail")) {
            selectRecoveryMethod(true);
        } else {
            selectRecoveryMethod(false);
        }

        sendButton = (Button) findViewById(R.id.button_enviar);
        sendButton.setOnClickListener(new SendButtonClickListener(this));
    }

    /**
     * Hiding needs the focused view's window token, so nothing happens when no view has focus or
     * the input method is not accepting text.
     */
    public void hideKeyboard() {

        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (keyboard.isAcceptingText() && getCurrentFocus() != null) {
            keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The positive button is given a null listener here, and the real handler is attached in
     * onShow, so tapping accept does not close the dialog. The dialog is not cancelable, so back
     * does not dismiss it. The negative button dismisses it with no other action.
     */
    public void showCodeDialog(String usuario) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
        builder.setIcon(R.drawable.icono_120);

        @SuppressLint("InflateParams")
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_register_phone, null);
        final EditText text = (EditText) dialogLayout.findViewById(R.id.edit_code);
        text.addTextChangedListener(new CodeTextWatcher(this));
        // Kept on the activity so CodeDialogSubmitListener and onSuccess can write errors into the
        // current dialog.
        dialogErrorText = (TextView) dialogLayout.findViewById(R.id.error_message);

        builder.setView(dialogLayout);
        builder.setTitle(R.string.usuarioCreadoPhone);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aceptar, null);
        builder.setNegativeButton(R.string.cancelar, null);
        this.codeDialog = builder.create();

        codeDialog.setOnShowListener(new RestablecerCodeDialogShowListener(this, text, usuario));
        codeDialog.show();
    }

    /**
     * Dispatches on params, the request name. The overlay is cleared before parsing, so every
     * outcome leaves the window touchable, including an exception. A params value matching neither
     * case is parsed and otherwise ignored.
     */
    @Override
    public void onSuccess(String result, String params) {

        setLoading(false, null);
        try {

            Dialog dialog;
            JSONObject jsonResult = new JSONObject(result);

            switch (params) {

                case "olvidocontr":

                    // A reply without "Usuario" gets the olvi_incorrecto alert, and the activity
                    // stays open for another try.
                    if (!jsonResult.has("Usuario")) {
                        AppUtils.showAlert(R.string.atencion, R.string.olvi_incorrecto, this);
                        return;
                    } else if (metodo.equals("mail")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
                        builder.setTitle(R.string.atencion);
                        builder.setMessage(R.string.passReinicio);
                        builder.setIcon(R.drawable.icono_120);
                        builder.setNegativeButton(R.string.aceptar, new RestablecerFinishDialogListener(this));
                        dialog = builder.create();
                        dialog.show();
                    } else {
                        showCodeDialog(jsonResult.getString("Usuario"));
                    }

                    break;
                case "validarcodepass":

                    hideKeyboard();

                    //Se verificó la cuenta y el pass fue enviado con exito
                    if (jsonResult.has("Usuario")) {
                        // Success closes the code dialog and shows the returned "pass" value in a
                        // non-cancelable dialog whose button finishes the activity. A missing
                        // "pass" key throws and falls through to the generic alert.
                        codeDialog.dismiss();
                        String msg = getString(R.string.passActivado) + " " + jsonResult.getString("pass");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
                        builder.setTitle(R.string.atencion);
                        builder.setMessage(msg);
                        builder.setIcon(R.drawable.icono_120);
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.aceptar, new RestablecerAcceptDialogListener(this));
                        dialog = builder.create();
                        dialog.show();
                    }
                    //Código de verificación incorrecto
                    else {
                        // The code dialog stays open with the error shown, so the user can correct
                        // the code and submit again.
                        dialogErrorText.setText(R.string.verif_incorrect);
                    }
                    break;
            }

        } catch (Exception exc) {
            // Catches malformed JSON and missing keys. The overlay was already cleared at the top.
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, this);
        }
    }

    /**
     * The four failure callbacks follow one pattern: clear the overlay, then show an alert for
     * that failure kind. Nothing here dismisses an open code dialog.
     */
    @Override
    public void onServerError(String result) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, this);
    }

    @Override
    public void onClientError(String result) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.client_error, this);
    }

    @Override
    public void onNoNetwork(String result) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, this);
    }

    @Override
    public void onError(String result) {
        setLoading(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, this);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the activity window ignore touches while a request runs. status
     * becomes the progress text, and every caller here passes null.
     */
    public void setLoading(boolean loading, String status) {

        if (loading) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressMessage.setText(status);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressLayout.setVisibility(View.GONE);
            progressMessage.setText("");
        }
    }
}
