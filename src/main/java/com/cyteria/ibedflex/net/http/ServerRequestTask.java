package com.cyteria.ibedflex.net.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.cyteria.ibedflex.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each instance sends one JSON request to one endpoint, off the UI thread. doInBackground returns
 * a RequestResult, and onPostExecute turns it into exactly one listener call.
 */
public class ServerRequestTask extends AsyncTask<Void,Void,Enum> {

    // Posible resultados de la ejecución de esta tarea (para luego validarlo).
    private enum RequestResult { SUCCESS, NO_NET_CONNECTION, ERROR, ERROR_SERVER_CONNECTION, CLIENT_ERROR };

    // Cada instancia se crea con una única URL, la que queda definida según el dominio y el path
    private String endpoint = "";

    // Mensaje a enviar
    private String body = null;

    // Cada instancia tiene su listener
    private ResultCallback listener;

    /**
     * Holds text only after a 200 with a non-empty body. It is set to null if reading the body
     * fails.
     */
    private String response = "";
    private HttpURLConnection connection = null;

    // El path y los datos a enviar van para cada request.
    public ServerRequestTask(Context aContext, String aEndpoint, String aBody) {

        endpoint = aEndpoint;
        body = aBody;
        // The weak reference keeps the running task from holding the Context alive, so get() may
        // later return null.
        contextRef = new WeakReference<>(aContext);

    }

    private WeakReference<Context> contextRef;

    // ********************************************************************************************
    @Override
    protected Enum doInBackground(Void... params) {

        // Concateno el path al dominio base para crear la url completa
        final String url = System.getProperty("backend.url", "https://backend.example/web/index.php/api/")+endpoint;

        Context context = contextRef.get();

        try {

            // hay conexión a internete?
            if (!AppUtils.isNetworkAvailable(context)) {
                // This returns before a connection is opened, so the finally block finds
                // connection still null.
                RequestResult res = RequestResult.NO_NET_CONNECTION;
                return res;
            }

            // Conexion con el server
            final URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            // With output enabled, HttpURLConnection sends the request as POST.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // Basic authentication
            final String basicAuth = "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),Base64.NO_WRAP);
            connection.setRequestProperty ("Authorization", basicAuth);

            // El cliente tiene 15 segundos para conectarse.
            connection.setConnectTimeout(15000);

            // body de la request
            FilterOutputStream os = new BufferedOutputStream(connection.getOutputStream());

            // The writer has no explicit charset, so the body uses the platform default. A null
            // body throws here and ends as ERROR_SERVER_CONNECTION.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();

            connection.connect();
            final int code = connection.getResponseCode();

            if (code == 200) {
                // tengo datos
                StringBuilder sb = new StringBuilder();
                BufferedReader r = null;

                try {
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    r = new BufferedReader(new InputStreamReader(in));

                    String line;
                    // readLine strips line breaks, so a multi-line JSON body is joined into one
                    // line. Parsing is unaffected.
                    while ((line = r.readLine()) != null) {
                        sb.append(line);
                    }

                    response = sb.toString();

                    // Llegó conexión, procesamos  la respuesta que es el body, por las dudas
                    if (response == null || response.equals("") ) {
                        RequestResult res = RequestResult.ERROR;
                        return res;
                    }

                    // Todo ok, notifico
                    RequestResult res = RequestResult.SUCCESS;
                    return res;

                } catch (Exception e) {
                    // Clearing the response keeps partial text from a failed read from reaching
                    // onSuccess.
                    response = null;
                    RequestResult res = RequestResult.ERROR;
                    return res;
                }

            } else if (code >= 300 && code < 500) {
                // Both 3xx and 4xx statuses map to CLIENT_ERROR.
                RequestResult res = RequestResult.CLIENT_ERROR;
                return res;
            }

            else if (code >= 500) {
                // Informamos que hubo un error en la conexion con el servidor
                RequestResult res = RequestResult.ERROR_SERVER_CONNECTION;
                return res;
            }

        } catch (Exception e) {

            // Informamos que hubo un error en la conexion con el servidor
            RequestResult res = RequestResult.ERROR_SERVER_CONNECTION;
            // Any exception outside the body read lands here. That includes a malformed URL, I/O
            // failures and a null body.
            return res;

        } finally {
            if (connection != null) {
                // This runs on every return path, including the early returns inside the try.
                connection.disconnect();
            }
        }

        // Cualquier otro código de respuesta se trata como error.
        RequestResult res = RequestResult.ERROR;
        // Reached by statuses below 300 other than 200 (for example 201 or 204), and by -1, which
        // getResponseCode returns for a non-HTTP reply.
        return res;

    }

    // ********************************************************************************************
    public void setListener (ResultCallback aListener) {
        this.listener = aListener;
    }

    /** Same as setListener. */
    public void setCallback(ResultCallback aListener) {
        setListener(aListener);
    }

    // ********************************************************************************************
    @Override
    protected void onPostExecute(Enum result) {
        super.onPostExecute(result);

        // setListener must be called before the task finishes, because a null listener throws on
        // any result.
        if (result == RequestResult.SUCCESS) {

            listener.onSuccess(response,endpoint);

        } else if (result == RequestResult.ERROR) {

            listener.onError(endpoint);

        } else if (result == RequestResult.NO_NET_CONNECTION) {

            listener.onNoNetwork(endpoint);

        } else if (result == RequestResult.ERROR_SERVER_CONNECTION) {

            listener.onServerError(endpoint);

        } else if (result == RequestResult.CLIENT_ERROR) {

            listener.onClientError(endpoint);

        }

    }


}
