/*
 * Shows the user's beds in a list. They are loaded from the server when the host activity's
 * imattList is empty; otherwise the list kept from an earlier visit is redrawn. Requests go
 * through ServerRequestTask with this fragment as listener, and onSuccess branches on the endpoint
 * name. On getimattsuser it replaces the host list and redraws. On borrarimatt it clears the
 * active bed if that was the one removed, then reloads. ImattAdapter builds each row and wires its
 * delete, edit and row-tap listeners back to this fragment. State is shared through the host's
 * imattList, selectedImatt and macAddress and through the activ_bed preference.
 */
package com.cyteria.ibedflex.bed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.connection.PermissionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BedsFragment extends android.support.v4.app.Fragment implements ResultCallback {

    private ListView listView;
    MainActivity2 host;
    /**
     * MAC address of the bed read from the activ_bed preference or last tapped in the list; after
     * a delete it is compared with the selected bed's address.
     */
    String bedId;
    Button newBedButton;

    public BedsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mis_camas, null);
        host = (MainActivity2) getActivity();
        host.setToolbarTitle(getString(R.string.mis_camas));
        listView = rootView.findViewById(R.id.list_camas);
        // bedId starts as the stored active bed, and is null when none was saved.
        bedId = AppUtils.getPreference("activ_bed", null, host);
        newBedButton = rootView.findViewById(R.id.button_new_imatt);
        newBedButton.setOnClickListener(new MyBedsListener(this));
        // An empty host list triggers a server request, and the list is drawn when the reply
        // arrives; a non-empty list is drawn at once with no request.
        if (host.imattList.size() == 0) {
            loadImatts();
        } else {
            refreshList();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only this request code is handled; results for any other code are ignored.
            case 2179: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permiso dado
                    if (!AppUtils.isLocationEnabled(getContext())) {
                        //gps desactivado
                        host.setProgressVisible(false, null);
                        // Permission was granted but location services are off, so the spinner is
                        // hidden and the user is asked to turn location on.
                        AppUtils.askToEnableLocation(this);
                    }
                } else {
                    // Below API 23 a denial simply returns; from API 23 on, the permission is
                    // requested again after every denial.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    //permiso denegado
                    host.setProgressVisible(false, "");
                    PermissionHelper ph = new PermissionHelper(getContext());
                    ph.requestLocationPermission();
                }
                break;
            }
        }
    }

    @Override
    public void onError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
    }

    @Override
    public void onSuccess(String response, String endpoint) {
        // id serves as the loop index over the returned array.
        int id = 0;
        if (host.isProgressVisible()) host.setProgressVisible(false, null);
        try {
            switch (endpoint) {
                case "getimattsuser": {
                    // nextValue reveals the reply's shape: an object leaves host.imattList
                    // untouched and only redraws, while an array replaces the list with one Imatt
                    // per element.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObj = new JSONObject(response);
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArr = new JSONArray(response);
                        host.imattList = new ArrayList<>();
                        for (id = 0; id < jsonArr.length(); id++) {
                            // An element that is not a JSON object makes this cast throw, which
                            // reaches the catch below with host.imattList only partly filled.
                            JSONObject jo = (JSONObject) jsonArr.get(id);
                            Imatt m = new Imatt(jo);
                            host.imattList.add(m);
                        }
                    }
                    // refreshList runs for both reply shapes, so the no-active-bed alert can
                    // appear after any load.
                    refreshList();
                    break;
                }
                case "borrarimatt": {
                    JSONObject jResponse = new JSONObject(response);
                    // A reply containing the key Cama counts as a successful delete; any other
                    // reply shows the error alert and leaves the list as it was.
                    if (jResponse.has("Cama")) {
                        if (host.selectedImatt != null) {
                            // The active bed is cleared only when the tapped or stored bedId
                            // equals the selected bed's MAC address; deleting some other bed keeps
                            // the selection.
                            if (bedId.equals(host.selectedImatt.getMacAddress())) {
                                AppUtils.savePreference("activ_bed", null, host);
                                host.selectedImatt = null;
                                host.macAddress = null;
                            }
                        }
                        bedId = null;
                        // Emptying the host list before loadImatts makes the reply rebuild it from
                        // scratch.
                        host.imattList = new ArrayList<>();
                        loadImatts();
                    } else {
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // host is passed here instead of getActivity(), so the alert does not depend on getActivity() being
            // non-null.
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, host);
        }
    }

    @Override
    public void onClientError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        host.setProgressVisible(false, null);
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
    }

    public void refreshList() {
        // A new adapter over host.imattList is built on each call, so the rows reflect the current
        // list and selection.
        ArrayAdapter<Imatt> adapter = new ImattAdapter(getActivity(), R.layout.custom_row_view_imatt, host.imattList);
        listView.setAdapter(adapter);
        // Every redraw without an active bed shows the alert asking the user to pick a bed.
        if (host != null && host.selectedImatt == null) {
            AppUtils.showAlert(R.string.atencion, R.string.seleccione_cama_antes, getActivity());
        }
    }

    /**
     * Posts the user's id to getimattsuser; the reply comes back through onSuccess or one of the
     * error callbacks, and each of them hides the progress indicator.
     */
    private void loadImatts() {
        try {
            host.setProgressVisible(true, getString(R.string.cargando));
            User u = User.load(host);
            JSONObject jo = new JSONObject();
            jo.put("usuario", u.getId());
            ServerRequestTask srt = new ServerRequestTask(host, "getimattsuser", jo.toString());
            srt.setListener(this);
            srt.execute();
        } catch (Exception e) {
            host.setProgressVisible(false, null);
            if (getActivity() != null)
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's id and the bed's id to borrarimatt; on a successful reply onSuccess clears
     * any matching active bed and reloads the list.
     */
    void deleteImatt(Imatt imatt) {
        try {
            host.setProgressVisible(true, getString(R.string.conectando));
            User u = User.load(getActivity());
            JSONObject jo = new JSONObject();
            jo.put("usuario", u.getId());
            jo.put("idImatts", imatt.getId());
            ServerRequestTask srt = new ServerRequestTask(host, "borrarimatt", jo.toString());
            srt.setListener(this);
            srt.execute();
        } catch (Exception e) {
            e.printStackTrace();
            host.setProgressVisible(false, null);
            if (getActivity() != null)
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    /**
     * Row adapter over the host's bed list; each row's colours, marker and icon tag depend on
     * whether its bed equals host.selectedImatt.
     */
    class ImattAdapter extends ArrayAdapter<Imatt> {
        // Outer fragment, reached by the row listeners
        final BedsFragment fragment = BedsFragment.this;
        private LayoutInflater inflater;
        /**
         * The same list handed to the super constructor, read directly in getView.
         */
        private ArrayList<Imatt> imatts;

        ImattAdapter(Context context, int textViewResourceId,
                     ArrayList<Imatt> objects) {
            super(context, textViewResourceId, objects);
            imatts = objects;
            inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each call
            // attaches fresh listeners to a fresh view.
            View vi = inflater.inflate(R.layout.custom_row_view_imatt, null);

            try {
                final Imatt imatt = imatts.get(position);
                int textColor;
                TextView nameTv = vi.findViewById(R.id.imatt_name);
                nameTv.setText(imatt.getName());
                ImageView editImageView = vi.findViewById(R.id.img_edit);
                ImageView favImageView = vi.findViewById(R.id.imatt_fav);
                // Equality with host.selectedImatt picks the look: a visible marker, tag 1 and
                // accent text for the active bed; otherwise a hidden marker, tag 0 and primary
                // text.
                if (imatt.equals(host.selectedImatt)) {
                    //activado
                    favImageView.setVisibility(View.VISIBLE);
                    editImageView.setTag(1);
                    android.support.v4.widget.ImageViewCompat.setImageTintList(editImageView, ColorStateList.valueOf(android.support.v4.content.ContextCompat
                            .getColor(getContext(), R.color.colorPrimary2)));
                    // Points host.selectedImatt at the list's own instance of the equal bed, so
                    // after a reload the selection is the object that is displayed.
                    host.selectedImatt = imatt;
                    textColor = android.support.v4.content.ContextCompat.getColor(host, R.color.colorAccent2);
                } else {
                    //desactivado
                    favImageView.setVisibility(View.INVISIBLE);
                    editImageView.setTag(0);
                    android.support.v4.widget.ImageViewCompat.setImageTintList(editImageView, ColorStateList.valueOf(android.support.v4.content.ContextCompat
                            .getColor(getContext(), R.color.colorPrimary3)));
                    textColor = BedsFragment.this.getResources()
                            .getColor(R.color.colorPrimary2);
                }
                nameTv.setTextColor(textColor);
                // Eliminar Imatt
                LinearLayout delete = vi
                        .findViewById(R.id.imatt_del);
                // Each row gets its own delete, edit and tap listeners, bound to that row's Imatt.
                delete.setOnClickListener(new DeleteClickListener(this, imatt));
                // Editar Imatt
                LinearLayout editar = vi.findViewById(R.id.imatt_edit);
                editar.setOnClickListener(new EditBedClickListener(this, editImageView, imatt));
                // The row tap gets editImageView as the icon whose tag and tint it flips.
                vi.setOnClickListener(new BedRowClickListener(this, imatt, nameTv, editImageView));
            } catch (Exception e) {
                // A failure while filling the row is only logged, and the partly filled row is
                // still returned.
                e.printStackTrace();
            }
            return vi;
        }

    }

}
