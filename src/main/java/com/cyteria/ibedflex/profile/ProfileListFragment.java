/*
 * Screen that lists the user's profiles from the server and lets them be opened, deleted or
 * created. Creating the view starts loadProfiles, which sends a "misperfiles" request, while
 * deleteProfile sends "borrarperfil". Both tasks report back to this fragment's ResultCallback
 * methods, where onSuccess dispatches on the endpoint name. A profile list is parsed and shown
 * through ProfileAdapter, and a successful delete triggers a fresh load. The adapter wires each
 * row to ProfileClickListener and DeleteClickListener, which reach back here through
 * getFragment().
 */
package com.cyteria.ibedflex.profile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.cyteria.ibedflex.bed2.MattressSideFragment;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.entities.Profile;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfileListFragment extends Fragment implements ResultCallback {
    MainActivity2 activity;
    ListView profileListView;
    Button newButton;
    /**
     * Replaced with a new list on each "misperfiles" reply; each adapter keeps the list it was
     * built with.
     */
    private ArrayList<Profile> profiles = new ArrayList<Profile>();


    /**
     * Reached from DeleteConfirmListener. Sends {"idPerfiles": id} to the "borrarperfil" endpoint
     * with the progress indicator shown, and the outcome arrives in onSuccess or one of the error
     * callbacks. If building or starting the request throws, the progress indicator is hidden and
     * an alert is shown instead.
     */
    void deleteProfile(Profile profile) {
        try {
            activity.setProgressVisible(true, getString(R.string.cargando));
            JSONObject rq = new JSONObject();
            rq.put("idPerfiles", profile.getId());
            ServerRequestTask task = new ServerRequestTask(activity,"borrarperfil", rq.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception e) {
            activity.setProgressVisible(false, null);
            if (getActivity() != null) AppUtils.showAlert(R.string.atencion,R.string.error_data_process,getActivity());
            e.printStackTrace();
        }
    }


    /**
     * Shows progress, clears the activity's entityList and currentEntity, and requests the
     * "misperfiles" endpoint with the stored user's id under "usuario". It is called on view
     * creation and after each confirmed delete, so a deletion is followed by a freshly fetched
     * list.
     */
    private void loadProfiles() {
        try {
            activity.setProgressVisible(true, getString(R.string.cargando));
            activity.entityList = new ArrayList<>();
            activity.currentEntity = null;
            User user = User.load(getActivity());
            JSONObject jsonUser = new JSONObject();
            jsonUser.put("usuario", user.getId());
            ServerRequestTask task = new ServerRequestTask(activity, "misperfiles", jsonUser.toString());
            task.setListener(this);
            task.execute();

        } catch (Exception e) {
            activity.setProgressVisible(false, null);
            if (getActivity() != null) AppUtils.showAlert(R.string.atencion,R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public void  onStop () {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.listado_perfiles,null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.mis_perfiles));
        newButton = (Button) v.findViewById(R.id.button_new_perfil);
        newButton.setOnClickListener(new NewProfileClickListener(this));
        profileListView = (ListView) v.findViewById(R.id.list_perfiles);

        // Loading starts only after profileListView is bound, because the reply ends in
        // populateAdapter, which sets the adapter on that view.
        loadProfiles();

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2179:
                // An empty result array counts as a denial.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activity.replaceFragment(MattressSideFragment.class.getName(),
                            "LadoCamaFragment", true,
                            R.id.listado_perfiles);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.setProgressVisible(false,"");
                    PermissionHelper pm = new PermissionHelper(getContext());
                    pm.requestLocationPermission();
                }
            break;
        }
    }



    /**
     * onError, onClientError, onNoNetwork and onServerError all hide the progress indicator and
     * show an alert; they differ only in the message resource they pass.
     */
    @Override
    public void onError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null){
            AppUtils.showAlert(R.string.atencion,R.string.error_data_process,getActivity());
        }
    }

    @Override
    public void onSuccess(String response, String endpoint) {
        // The progress indicator is hidden only when it is still showing.
        if (activity.isProgressVisible()) {
            activity.setProgressVisible(false, null);
        }

        try {
            switch (endpoint) {
                case "misperfiles":

                        profiles = new ArrayList<Profile>();
                        JSONObject obj;

                        // Only a top-level JSON array is read. Any other reply leaves the list
                        // empty, yet the adapter is still rebuilt, so the screen shows no rows.
                        // Each array element must be a JSON object, or the cast throws and the
                        // catch below shows an alert.
                        if (new JSONTokener(response).nextValue() instanceof JSONArray) {
                            JSONArray users = new JSONArray(response);
                            for (int i = 0; i < users.length(); i++) {
                                obj = (JSONObject) users.get(i);
                                Profile profile = new Profile(obj);
                                profiles.add(profile);
                            }
                        }
                        populateAdapter();

                    break;

                case "borrarperfil":
                    JSONObject dpro = new JSONObject(response);
                    // A delete reply counts as successful only if its object contains the key "Id
                    // perfil". In that case the list is reloaded; otherwise an alert is shown and
                    // the current list stays on screen.
                    if (dpro.has("Id perfil")) {
                        loadProfiles();
                    } else {
                        if (getActivity() != null) AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parse or cast failure in either reply ends here with an alert. Alerts are
            // skipped when getActivity() is null, as in every callback.
            e.printStackTrace();
            if (getActivity() != null) AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());

        }
    }

    /**
     * Builds a new adapter over the current profiles list on each call instead of updating an
     * existing one.
     */
    public void populateAdapter() {
        ProfileAdapter adapter = new ProfileAdapter(getActivity(), R.layout.custom_row_view_perfil, profiles);
        profileListView.setAdapter(adapter);
    }

    @Override
    public void onClientError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) AppUtils.showAlert(R.string.atencion,R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) AppUtils.showAlert(R.string.atencion,R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        activity.setProgressVisible(false, null);
        if (getActivity() != null) AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
    }

    /**
     * Inner adapter rendering one row per profile. Being non-static, it reads the outer fragment's
     * activity and resources, and getFragment exposes that fragment to the row listeners.
     */
    class ProfileAdapter extends ArrayAdapter<Profile> {
        private ArrayList<Profile> profiles;
        private LayoutInflater inflater;

        private ProfileAdapter(Context context, int resource, ArrayList<Profile> profiles) {
            super(context, resource, profiles);
            this.profiles = profiles;
            // The inflater is obtained only when getActivity() is non-null.
            if (getActivity() != null) inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ProfileListFragment getFragment() {
            return ProfileListFragment.this;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated for each call; the view passed in is not reused.
            View v = inflater.inflate(R.layout.custom_row_view_perfil,null);
            try {

                final Profile profile = profiles.get(position);
                ImageView type = (ImageView) v.findViewById(R.id.perfil_type);

                // Row icon by ergonomic function code: "0" gives modo_a, "1" gives modo_e and "2"
                // gives modo_m; any other code keeps the layout's default image.
                if (profile.getErgonomicFunction().equals("0")) {
                    type.setImageResource(R.drawable.modo_a);

                } else if (profile.getErgonomicFunction().equals("1")) {
                    type.setImageResource(R.drawable.modo_e);

                } else if (profile.getErgonomicFunction().equals("2")) {
                    type.setImageResource(R.drawable.modo_m);
                }

                TextView nTxt = (TextView) v.findViewById(R.id.perfil_name);
                nTxt.setText(profile.getName());

                TextView tvLadoCama = (TextView) v.findViewById(R.id.tv_lado_cama);

                // The side label compares this profile's id with the profile ids assigned to the
                // right and left sides of activity.selectedImatt. For example, with id "7", right
                // "7" and left "3", the row shows icono_der; if both sides are "7", it shows
                // icono_ambos. A profile on neither side gets a single space.
                String rsc = activity.selectedImatt.getRightProfileId();
                String lsc = activity.selectedImatt.getLeftProfileId();
                String imp = profile.getId();
                if (imp.equals(rsc)&& imp.equals(lsc)) {
                    tvLadoCama.setText(getResources().getString(R.string.icono_ambos));
                } else if(imp.equals(rsc)){
                    tvLadoCama.setText(getResources().getString(R.string.icono_der));
                } else if(imp.equals(lsc)){
                    tvLadoCama.setText(getResources().getString(R.string.icono_izq));
                }else {
                    tvLadoCama.setText(" ");
                }


                LinearLayout del = (LinearLayout) v.findViewById(R.id.perfil_del);
                del.setOnClickListener(new DeleteClickListener(this, profile));

                v.setOnClickListener(new ProfileClickListener(this, profile));

            } catch (Exception e) {
                // Any exception while filling the row is printed, and the row is returned as far
                // as it got, possibly without its click listeners.
                e.printStackTrace();
            }

            return v;
        }

    }
}
