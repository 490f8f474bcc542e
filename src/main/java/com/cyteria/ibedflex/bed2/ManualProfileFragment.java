/*
 * Lets the user set eight tube pressure levels on a bed diagram and save them as a profile on the
 * server. onCreateView loads the levels into pressureList, either from the edited profile or as
 * defaults, and draws them through updateTubeImages and getTubeDrawable. The click listeners
 * registered on the four arrow layouts and the next button receive this fragment and so share its
 * fields. saveProfile encodes the levels, builds an insert or update request and runs a
 * ServerRequestTask with this fragment as listener. The ResultCallback methods then hide the
 * progress indicator, and onSuccess copies the saved profile's id, name, height, weight and
 * pressures into MainActivity2 fields for later screens.
 */
package com.cyteria.ibedflex.bed2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen for setting the eight tube pressures of a profile by hand and saving them. A profile is
 * created as new, or edited when activity.editingProfile is "SI", in which case activity.currentEntity
 * is the profile being edited.
 */
public class ManualProfileFragment extends Fragment implements ResultCallback {

    /**
     * Host activity, cast from getActivity() in onCreateView; its editingProfile, currentEntity
     * and profile fields are read here to pick the mode and written in onSuccess after a save.
     */
    MainActivity2 activity;
    /**
     * Tap areas around the selected tube, each given a listener that holds this fragment.
     */
    LinearLayout leftLayout, topLayout, bottomLayout, rightLayout;
    Button nextButton;
    /**
     * Shows the plain drawable of the currently selected tube's level, as chosen by
     * getTubeDrawable.
     */
    ImageView selectedImage;
    AlertDialog dialog;

    /**
     * Displayed pressure levels as strings "1" to "6", one per tube, indexed like tubeImage1 to
     * tubeImage8; updateTubeImages reads entries 0 to 7, so the list needs at least eight entries.
     */
    ArrayList<String> pressureList;
    /**
     * Index from 0 to 7 of the highlighted tube; updateTubeImages gives only this position the "s"
     * drawable.
     */
    int selectedIndex;
    /**
     * Pressure string of the selected tube, initialised from pressureList.get(0) in onCreateView.
     */
    String selectedTube;

    TextView titleText;
    ImageView tubeImage1, tubeImage2, tubeImage3, tubeImage4, tubeImage5, tubeImage6, tubeImage7, tubeImage8;

    /**
     * pressures, height and weight hold the encoded string, centimetres and kilograms that
     * saveProfile sent, and onSuccess copies them into the activity.
     */
    String pressures, profileName, height, sexCode, weight;
    // The height as typed (cm or feet) and the inches (imperial only), read by ProfileSaveClick.
    String profileHeight1, profileHeight2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState) {

        // Inflated with a null root, so the layout is built without being attached to container.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.manual, null);
        // activity must be set before loadPressureList runs, because that method reads
        // activity.editingProfile and activity.currentEntity.
        activity = (MainActivity2) getActivity();
        activity.setTitleText(getString(R.string.conf_manual));
        tubeImage1 = (ImageView) v.findViewById(R.id.tubo1);
        tubeImage2 = (ImageView) v.findViewById(R.id.tubo2);
        tubeImage3 = (ImageView) v.findViewById(R.id.tubo3);
        tubeImage4 = (ImageView) v.findViewById(R.id.tubo4);
        tubeImage5 = (ImageView) v.findViewById(R.id.tubo5);
        tubeImage6 = (ImageView) v.findViewById(R.id.tubo6);
        tubeImage7 = (ImageView) v.findViewById(R.id.tubo7);
        tubeImage8 = (ImageView) v.findViewById(R.id.tubo8);

        ((RelativeLayout) v.findViewById(R.id.linear_img_cama)).setBackgroundResource(R.drawable.cama_chico2);

        leftLayout = (LinearLayout) v.findViewById(R.id.linear_izquierda);
        // Each listener is built around this fragment, so it can change selectedIndex and
        // pressureList and then redraw through the fragment's methods.
        leftLayout.setOnClickListener(new PreviousPositionListener(this));

        topLayout = (LinearLayout) v.findViewById(R.id.linear_arriba);
        topLayout.setOnClickListener(new IncreaseValueListener(this));

        bottomLayout = (LinearLayout) v.findViewById(R.id.linear_abajo);
        bottomLayout.setOnClickListener(new DecreaseValueListener(this));

        rightLayout = (LinearLayout) v.findViewById(R.id.linear_derecha);
        rightLayout.setOnClickListener(new NextPositionListener(this));

        selectedImage = (ImageView) v.findViewById(R.id.image_seleccionado);

        nextButton = (Button) v.findViewById(R.id.button_next);
        // The next button's listener also receives this fragment; saving goes through saveProfile,
        // which has package access.
        nextButton.setOnClickListener(new NewProfileClick(this));

        // The first tube starts out selected, matching selectedTube and selectedImage set below.
        selectedIndex = 0;

        // pressureList must be filled before updateTubeImages and pressureList.get(0) below, which
        // both index into it.
        loadPressureList();

        updateTubeImages();

        selectedTube = pressureList.get(0);
        // The selected tube image uses getTubeDrawable, so an unknown level shows the same
        // drawable as level "3".
        selectedImage.setImageResource(getTubeDrawable(selectedTube));

        return v;
    }

    @Override
    public void onSuccess(String result, String action) {

        // The progress indicator is hidden only when it is visible, unlike the error callbacks,
        // which always hide it.
        if(activity.isProgressVisible()) activity.setProgressVisible(false, null);

        try {
            // Only the two save actions are handled; any other action string falls through with
            // nothing done beyond hiding the progress indicator.
            switch(action) {
                case "insertperfil":
                case "updateperfilmanual":
                    // A result that is not a JSON object makes the constructor throw, which the
                    // catch below turns into the data-processing error message.
                    JSONObject object = new JSONObject(result);
                    // The server's reply is matched as text against the serialised object: the
                    // duplicate-name message is checked first, then the insert-failure message,
                    // and only a reply with neither is read as a success.
                    if (!object.toString().contains("Ya hay perfil con este nombre")) {
                        if (!object.toString().contains("No se ha podido insertar el perfil")) {
                            // getString throws if the reply has no "Id perfil" key, so a success
                            // reply without an id also ends in the catch block.
                            String id = object.getString("Id perfil");
                            activity.profileId = id;
                            // weight and height are the values saveProfile stored before the
                            // request, so they match what was sent.
                            activity.profileWeight = weight;

                            // When editing, the name and height come from the edited entity rather
                            // than from the values given to saveProfile.
                            if(activity.editingProfile.equals("SI")) {
                                activity.profileName = activity.currentEntity.getName();
                                activity.profileHeight = activity.currentEntity.getHeight();
                            } else {
                                activity.profileName = profileName;
                                activity.profileHeight = height;
                            }

                            if (activity.selectedSide != null) {
                                // A selectedSide that is null or matches none of the three values
                                // leaves both pressure slots untouched.
                                if (activity.selectedSide.equals("izquierdo"))
                                    activity.leftPressures = pressures;
                                else if (activity.selectedSide.equals("derecho"))
                                    activity.rightPressures = pressures;
                                else if (activity.selectedSide.equals("ambos"))
                                    activity.leftPressures = pressures;
                            }
                            // The cached entity list is replaced with an empty one, so anything
                            // built on it starts from an empty list after a save.
                            activity.entityList = new ArrayList<>();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                            builder.setTitle(R.string.atencion);
                            builder.setMessage(R.string.perfil_guardado);
                            builder.setIcon(R.drawable.icono_120);
                            // The confirmation dialog is built from the activity and closed
                            // through DialogCancelClick, which is given this fragment.
                            builder.setNegativeButton(R.string.aceptar, new DialogCancelClick(this)).create().show();
                        } else {
                            // Messages are shown only while getActivity() returns non-null, since a callback
                            // can arrive after that is no longer the case.
                            if (getActivity() != null) {
                                AppUtils.showMessage(R.string.atencion, R.string.error_data_process, getActivity());
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            AppUtils.showMessage(R.string.atencion, R.string.perfil_con_ese_nombre, getActivity());
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling the reply, including JSON errors, is logged and reported
            // with the same generic message.
            e.printStackTrace();
            if (getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    @Override
    public void onError(String error) {
        // Each error callback always hides the progress indicator first, then shows a message that
        // names the kind of failure.
        activity.setProgressVisible(false, null);
        if(getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.error_data_process, getActivity());
    }

    @Override
    public void onClientError(String error) {
        activity.setProgressVisible(false, null);
        if(getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.client_error, getActivity());
    }

    @Override
    public void onNoNetwork(String error) {
        activity.setProgressVisible(false, null);
        if(getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        activity.setProgressVisible(false, null);
        if(getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.error_server_connection, getActivity());
    }


    /**
     * Encodes pressureList and sends an insert or update request; etNameText is the profile name,
     * feetStr is centimetres in metric mode or feet in imperial mode, inchesStr is used only in
     * imperial mode, and lbStr is kilograms or pounds in the same way.
     */
    void saveProfile(String etNameText, String feetStr, String inchesStr, String lbStr) {
        try {
            // The progress indicator shown here is hidden by the ResultCallback methods, or by the
            // catch block if building the request fails.
            activity.setProgressVisible(true, getString(R.string.cargando));
            String presiones = "";
            JSONObject jsonObject = new JSONObject();
            User user = User.load(getActivity());
            String altura=feetStr;
            String peso=lbStr;
            String action = "insertperfil";

            if(activity.editingProfile.equals("SI")) {
                // the server stores each pressure one lower than the displayed value
                for(int i = 0; i < pressureList.size(); i++) {
                    // The encoding is one digit per tube with no separators, for example levels
                    // 3,3,4,2,1,6,3,3 give "22310522"; it depends on every level being between 1
                    // and 10, so each one maps to a single digit that loadPressureList can read
                    // back one character at a time.
                    presiones = presiones + String.valueOf(Integer.parseInt(pressureList.get(i)) - 1);
                }
                jsonObject.put("usuario", user.getId());
                // An update sends the existing profile id and date from currentEntity, and only
                // the name and pressures can change; height and weight are not sent.
                jsonObject.put("idPerfiles", activity.currentEntity.getProfileId());
                jsonObject.put("fecha", activity.currentEntity.getDate());
                jsonObject.put("ergonomica", "2");
                jsonObject.put("nombrePerfil", etNameText);
                jsonObject.put("presiones", presiones);
                // This action string is matched again in onSuccess to decide how to read the
                // reply.
                action = "updateperfilmanual";
            } else {
                presiones = "";

                for(int i = 0; i < pressureList.size(); i++) {
                    presiones = presiones + String.valueOf(Integer.parseInt(pressureList.get(i)) - 1);
                }


                // The unit preference defaults to metric when it has never been set.
                if (!AppUtils.getBooleanPreference("sistema_metrico", true, getActivity())) {
                    // imperial input: convert feet and inches to centimetres, pounds to kilograms
                    int feet = Integer.parseInt(feetStr);
                    int inches = Integer.parseInt(inchesStr);

                    // The total is converted to centimetres and truncated: 5 ft 10 in is 70
                    // inches, and 70 × 2.54 = 177.8 gives "177".
                    int inchesTotal = inches + (feet * 12);
                    // Non-numeric input makes parseInt throw NumberFormatException, which the
                    // catch shows as the data-processing error.
                    altura = String.valueOf((int) (((double) inchesTotal) * 2.54));

                    int lb = Integer.parseInt(lbStr);
                    // Pounds are converted to kilograms and truncated: 160 lb × 0.45359237 = 72.57
                    // gives "72".
                    peso= String.valueOf((int) (((double) lb) * 0.45359237));
                } else {
                    altura=feetStr;
                    peso=lbStr;
                }

                jsonObject.put("nombre", etNameText);
                // A new profile is sent with the fixed text "Manual" as description, position and
                // sex, and "2" as the function code.
                jsonObject.put("descripcion", "Manual");
                jsonObject.put("usuario", user.getId());
                jsonObject.put("posicion", "Manual");
                jsonObject.put("sexo", "Manual");
                jsonObject.put("altura", altura);
                jsonObject.put("peso", peso);
                jsonObject.put("funcion", "2");
                jsonObject.put("presiones", presiones);
            }
            // Stored before the request runs, so onSuccess can hand the same encoded string to the
            // side chosen in the activity.
            this.pressures = presiones;
            // The weight (kg) and height (cm) as sent; onSuccess hands them to the send screen.
            weight = peso;
            height = altura;
            // The request runs asynchronously; its outcome arrives through the ResultCallback
            // methods of this fragment, which is set as listener before execute.
            ServerRequestTask task = new ServerRequestTask(activity, action, jsonObject.toString());
            task.setListener(this);
            task.execute();
        } catch (Exception e) {
            // Only failures raised while building the request reach this block; network failures
            // arrive through the callbacks instead.
            activity.setProgressVisible(false, null);
            if (getActivity() != null) AppUtils.showMessage(R.string.atencion, R.string.error_data_process, getActivity());
            e.printStackTrace();
        }
    }

    // the selected tube gets the highlighted ("s") drawable of its pressure level
    public void updateTubeImages() {
        // Each of the eight positions maps to its own ImageView, and level "1" to "6" picks
        // drawable tubo0 to tubo5, with an "s" suffix for the selected index; for example, level
        // "4" at the selected index shows tubo3s.
        for(int i = 0; i < 8; i++) {
            String tube = pressureList.get(i);
            switch (i) {
                case 0:
                    // A level outside "1" to "6" matches no branch and leaves that tube's image
                    // unchanged.
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage1.setImageResource(R.drawable.tubo0s); else tubeImage1.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage1.setImageResource(R.drawable.tubo1s); else tubeImage1.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage1.setImageResource(R.drawable.tubo2s); else tubeImage1.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage1.setImageResource(R.drawable.tubo3s); else tubeImage1.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage1.setImageResource(R.drawable.tubo4s); else tubeImage1.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage1.setImageResource(R.drawable.tubo5s); else tubeImage1.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 1:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage2.setImageResource(R.drawable.tubo0s); else tubeImage2.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage2.setImageResource(R.drawable.tubo1s); else tubeImage2.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage2.setImageResource(R.drawable.tubo2s); else tubeImage2.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage2.setImageResource(R.drawable.tubo3s); else tubeImage2.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage2.setImageResource(R.drawable.tubo4s); else tubeImage2.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage2.setImageResource(R.drawable.tubo5s); else tubeImage2.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 2:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage3.setImageResource(R.drawable.tubo0s); else tubeImage3.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage3.setImageResource(R.drawable.tubo1s); else tubeImage3.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage3.setImageResource(R.drawable.tubo2s); else tubeImage3.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage3.setImageResource(R.drawable.tubo3s); else tubeImage3.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage3.setImageResource(R.drawable.tubo4s); else tubeImage3.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage3.setImageResource(R.drawable.tubo5s); else tubeImage3.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 3:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage4.setImageResource(R.drawable.tubo0s); else tubeImage4.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage4.setImageResource(R.drawable.tubo1s); else tubeImage4.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage4.setImageResource(R.drawable.tubo2s); else tubeImage4.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage4.setImageResource(R.drawable.tubo3s); else tubeImage4.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage4.setImageResource(R.drawable.tubo4s); else tubeImage4.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage4.setImageResource(R.drawable.tubo5s); else tubeImage4.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 4:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage5.setImageResource(R.drawable.tubo0s); else tubeImage5.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage5.setImageResource(R.drawable.tubo1s); else tubeImage5.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage5.setImageResource(R.drawable.tubo2s); else tubeImage5.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage5.setImageResource(R.drawable.tubo3s); else tubeImage5.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage5.setImageResource(R.drawable.tubo4s); else tubeImage5.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage5.setImageResource(R.drawable.tubo5s); else tubeImage5.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 5:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage6.setImageResource(R.drawable.tubo0s); else tubeImage6.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage6.setImageResource(R.drawable.tubo1s); else tubeImage6.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage6.setImageResource(R.drawable.tubo2s); else tubeImage6.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage6.setImageResource(R.drawable.tubo3s); else tubeImage6.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage6.setImageResource(R.drawable.tubo4s); else tubeImage6.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage6.setImageResource(R.drawable.tubo5s); else tubeImage6.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 6:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage7.setImageResource(R.drawable.tubo0s); else tubeImage7.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage7.setImageResource(R.drawable.tubo1s); else tubeImage7.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage7.setImageResource(R.drawable.tubo2s); else tubeImage7.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage7.setImageResource(R.drawable.tubo3s); else tubeImage7.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage7.setImageResource(R.drawable.tubo4s); else tubeImage7.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage7.setImageResource(R.drawable.tubo5s); else tubeImage7.setImageResource(R.drawable.tubo5);
                    }
                    break;
                case 7:
                    if (tube.equals("1")) {
                        if(i==selectedIndex) tubeImage8.setImageResource(R.drawable.tubo0s); else tubeImage8.setImageResource(R.drawable.tubo0);
                    } else if(tube.equals("2")) {
                        if(i==selectedIndex) tubeImage8.setImageResource(R.drawable.tubo1s); else tubeImage8.setImageResource(R.drawable.tubo1);
                    } else if(tube.equals("3")) {
                        if(i==selectedIndex) tubeImage8.setImageResource(R.drawable.tubo2s); else tubeImage8.setImageResource(R.drawable.tubo2);
                    } else if(tube.equals("4")) {
                        if(i == selectedIndex) tubeImage8.setImageResource(R.drawable.tubo3s); else tubeImage8.setImageResource(R.drawable.tubo3);
                    } else if(tube.equals("5")) {
                        if(i==selectedIndex) tubeImage8.setImageResource(R.drawable.tubo4s); else tubeImage8.setImageResource(R.drawable.tubo4);
                    } else if(tube.equals("6")) {
                        if(i==selectedIndex) tubeImage8.setImageResource(R.drawable.tubo5s); else tubeImage8.setImageResource(R.drawable.tubo5);
                    }
                    break;
            }
        }
    }

    public void loadPressureList() {
        // When editing, the stored string is decoded one character per tube and each digit is
        // raised by one, reversing the encoding in saveProfile; for example, "22310522" becomes
        // 3,3,4,2,1,6,3,3.
        if(activity.editingProfile.equals("SI")) {
            String pressures = activity.currentEntity.getPressures();
            pressureList = new ArrayList<>();

            for(int i=0;i<pressures.length(); i++) {
                String currentIndex = "" + pressures.charAt(i);
                // A non-digit character makes parseInt throw here, and nothing in this method
                // catches it, so onCreateView would fail.
                String pressureValue = String.valueOf(Integer.parseInt(currentIndex) + 1);
                pressureList.add(pressureValue);
            }
        } else {
            // A new profile starts with every tube at level "3"; only the first eight entries are
            // drawn and selected, but all entries are encoded when saving.
            pressureList = new ArrayList<>();

            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
            pressureList.add("3");
        }
    }

    /**
     * Returns the unselected drawable for a displayed level, "1" to "6" mapping to tubo0 to tubo5;
     * a null argument throws NullPointerException.
     */
    public int getTubeDrawable(String tube) {
        if(tube.equals("1")) {
            return R.drawable.tubo0;
        } else if(tube.equals("2")) {
            return R.drawable.tubo1;
        } else if(tube.equals("3")) {
            return R.drawable.tubo2;
        } else if(tube.equals("4")) {
            return R.drawable.tubo3;
        } else if(tube.equals("5")) {
            return R.drawable.tubo4;
        } else if(tube.equals("6")) {
            return R.drawable.tubo5;
        }
        // Any other string falls back to tubo2, the same drawable as level "3".
        return R.drawable.tubo2;
    }

}
