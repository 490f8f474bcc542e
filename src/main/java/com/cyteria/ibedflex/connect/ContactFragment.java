/*
 * Shows a contact form with name, phone, email and question fields and posts it to the server.
 * onCreateView inflates the layout and gives the accept button a SettingsClickListener built on
 * this fragment. sendContactForm checks the four fields, shows progress, builds a JSON body and
 * runs a ServerRequestTask for the "contacto" method with this fragment as its ResultCallback. The
 * callback methods then hide the progress indicator and report the outcome in a dialog.
 */
package com.cyteria.ibedflex.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.Locale;

import org.json.JSONObject;

public class ContactFragment extends android.support.v4.app.Fragment implements ResultCallback {
    /**
     * Set in onCreateView and used by every callback and by sendContactForm, so those assume the
     * view has already been created.
     */
    MainActivity2 activity;
    EditText nameField, phoneField, mailField, questionField;
    Button acceptButton;

    final void sendContactForm() {
        try {
            // Only an exactly empty string counts as missing, so a field holding just spaces
            // passes; if any field is empty nothing is sent and a required-data alert shows
            // instead.
            if(!this.nameField.getText().toString().equals("" ) && !this.phoneField.getText().toString().equals("" ) && !this.mailField.getText().toString().equals("" ) && !this.questionField.getText().toString().equals("")){
                this.activity.setProgressVisible(true, this.getString((int) R.string.conectando));
                // Sent as "lang", this is the display name of the default locale's language in
                // that locale, e.g. "English" for an English locale, not a code like "en".
                String defaultLngDisplay = Locale.getDefault().getDisplayLanguage();
                JSONObject jSon = new JSONObject();
                jSon.put("nombre", this.nameField.getText().toString());
                jSon.put("telefono", this.phoneField.getText().toString());
                jSon.put("mail", this.mailField.getText().toString());
                jSon.put("motivo", this.questionField.getText().toString());
                jSon.put("lang", defaultLngDisplay);
                // "contacto" is both the server method and the name onSuccess compares against to
                // recognise this form's reply.
                ServerRequestTask serverRequestTask = new ServerRequestTask(this.activity, "contacto", jSon.toString());
                serverRequestTask.setListener(this);
                serverRequestTask.execute(new Void[0]);
                return;
            }
            if( this.getActivity() != null ) {
                AppUtils.showAlert( R.string.atencion, R.string.datos_obligatorios, this.getActivity() );
            }

        } catch (Exception e) {
            this.activity.setProgressVisible( false, (String) null );
            if( this.getActivity() != null ) {
                AppUtils.showAlert( R.string.atencion, R.string.error_data_process, this.getActivity() );
            }
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.contacta, null);
        // The cast requires the host activity to be MainActivity2; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity2) this.getActivity();
        this.activity.setToolbarTitle( this.getString( R.string.contacta ) );
        this.nameField = (EditText) rootView.findViewById(R.id.tv_nombre);
        this.nameField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        this.nameField.setHint( this.getResources().getString(R.string.nombre) );
        this.phoneField = (EditText) rootView.findViewById(R.id.tv_telefono);
        this.phoneField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        this.phoneField.setHint( this.getResources().getString(R.string.telefono) );
        this.mailField = (EditText) rootView.findViewById(R.id.tv_mail);
        this.mailField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        this.mailField.setHint( this.getResources().getString(R.string.mail) );
        this.questionField = (EditText) rootView.findViewById(R.id.tv_pregunta);
        this.questionField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        this.questionField.setHint(this.getResources().getString(R.string.pregunta));
        Button bAceptar = (Button) rootView.findViewById(R.id.button_aceptar);
        this.acceptButton = bAceptar;
        bAceptar.setOnClickListener(new SettingsClickListener(this));
        return rootView;
    }

    @Override
    public void onError(String message) {
        this.activity.setProgressVisible(false, null);
        if( this.getActivity() != null ) {
            AppUtils.showAlert( R.string.atencion, R.string.error_data_process, this.getActivity() );
        }
    }

    @Override
    public void onSuccess(String message, String method) {
        if( this.activity.isProgressVisible() ) {
            this.activity.setProgressVisible( false, (String) null );
        }
        try {
            // i stays 0 only for the "contacto" method; any other method falls to default and is
            // ignored after the progress indicator has been hidden.
            int i = 0;
            if (!method.equals( "contacto" )) {
                i = -1;
            }
            switch (i) {
                case 0:
                    try {
                        // Success is decided by the reparsed reply text containing this exact
                        // confirmation phrase; any other reply gives a processing-error alert, and
                        // a reply that is not a JSON object throws and ends the same way.
                        if (new JSONObject( message ).toString().contains( "Mail enviado correctamente" )) {
                            if (this.getActivity() != null) {
                                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this.getActivity(), R.style.DialogCustomTheme);
                                dialog.setTitle(R.string.atencion);
                                dialog.setMessage( R.string.peticion_ok);
                                dialog.setIcon(R.drawable.icono_120);
                                // ContactSentDialogListener, bound to this fragment, handles the
                                // accept button of the confirmation dialog.
                                dialog.setPositiveButton(R.string.aceptar, new ContactSentDialogListener(this));
                                dialog.create().show();
                                return;
                            }
                            return;
                        }
                        if (this.getActivity() != null) {
                            AppUtils.showAlert( R.string.atencion, R.string.error_data_process, this.getActivity() );
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if( this.getActivity() != null ) {
                            AppUtils.showAlert( R.string.atencion, R.string.error_data_process, this.getActivity() );
                        }
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            AppUtils.showAlert( R.string.atencion, R.string.error_data_process, this.activity );
        }
    }

    /**
     * Client errors, missing network and server errors each follow the onError pattern: the
     * progress is hidden and, if the fragment is still attached, an alert specific to that failure
     * is shown.
     */
    @Override
    public void onClientError(String message) {
        this.activity.setProgressVisible(false, null);
        if( this.getActivity() != null ) {
            AppUtils.showAlert( R.string.atencion, R.string.client_error, this.getActivity() );
        }
    }

    @Override
    public void onNoNetwork(String message) {
        this.activity.setProgressVisible(false, null);
        if( this.getActivity() != null ) {
            AppUtils.showAlert( R.string.atencion, R.string.imposibleConectar, this.getActivity() );
        }
    }

    @Override
    public void onServerError(String message) {
        this.activity.setProgressVisible(false, null);
        if( this.getActivity() != null ) {
            AppUtils.showAlert( R.string.atencion, R.string.error_server_connection, this.getActivity() );
        }
    }
}
