/*
 * Collects the data for a new sleep profile: height, weight, age, sex and sleeping position. In
 * "virtual" mode it also takes a body shape chosen from eight silhouettes, which are enabled
 * according to the computed BMI. The "sistema_metrico" preference (true by default) switches the
 * hints, the BMI math and the final conversion between cm/kg and feet-inches/pounds. onCreateView
 * must run first, because it assigns the activity and every view that the other methods use.
 * proceedToNext checks the inputs, packs them into a Bundle and opens the calibration screen or
 * the profile result screen.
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
import android.widget.LinearLayout;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

import android.support.v4.content.ContextCompat;
import info.hoang8f.android.segmented.SegmentedGroup;

public class NewProfileFragment extends Fragment {
    /**
     * Host activity, assigned in onCreateView; it supplies profileMode, the toolbar title,
     * stringList and fragment navigation.
     */
    MainActivity2 activity;
    /**
     * Body-shape images; their enabled state and tint follow the BMI band set by resetSilhouettes
     * and highlightSilhouettes.
     */
    ImageView silhouette1, silhouette2, silhouette3, silhouette4, silhouette5, silhouette6, silhouette7, silhouette8;
    EditText ageField, weightField, heightField, heightInchesField, bmiField;
    private SegmentedGroup sexGroup, positionGroup;
    LinearLayout complexLayout;
    private Button nextButton;
    /**
     * True only when profileMode is "fisica"; it decides whether a complexion is required and
     * which fragment opens next.
     */
    boolean physicalMode;
    /**
     * -1 means no choice yet, and proceedToNext rejects the form while position or sex is -1; 0
     * and 1 become "Lateral"/"Supine" and "Male"/"Female".
     */
    int position = -1;
    int sex = -1;
    /**
     * Empty until a silhouette is chosen; proceedToNext requires a non-empty value only when
     * physicalMode is false.
     */
    String complexion = "";

    private void bindSilhouetteClicks(View view) {
        ComplexionClick listener = new ComplexionClick(this);
        silhouette1.setOnClickListener(listener);
        silhouette2.setOnClickListener(listener);
        silhouette3.setOnClickListener(listener);
        silhouette4.setOnClickListener(listener);
        silhouette5.setOnClickListener(listener);
        silhouette6.setOnClickListener(listener);
        silhouette7.setOnClickListener(listener);
        silhouette8.setOnClickListener(listener);
    }

    /**
     * Example: 5 ft 10 in gives (60 + 10) × 2.54 = 177.8 cm, with no rounding here.
     */
    public double feetInchesToCm(double feet, double inches) {
        return (12 * feet + inches) * 2.54;
    }

    /**
     * Maps BMI to bands 0 to 7, each lower bound inclusive: 18.4 gives 0, 18.5 gives 1, 24.22
     * gives 4, 30 gives 7. NaN fails every comparison and also lands in band 7.
     */
    public int bmiCategory(double bmi) {
        if (bmi < 18.5) {
            return 0;
        } else if (bmi < 20) {
            return 1;
        } else if (bmi < 22) {
            return 2;
        } else if (bmi < 24) {
            return 3;
        } else if (bmi < 26) {
            return 4;
        } else if (bmi < 28) {
            return 5;
        } else if (bmi < 30) {
            return 6;
        } else {
            return 7;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.nueva_configuracion, null);
        // The cast requires the host to be MainActivity2; any other host throws ClassCastException
        // here.
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.nuevo_perfil));
        silhouette1 = view.findViewById(R.id.c1);
        silhouette2 = view.findViewById(R.id.c2);
        silhouette3 = view.findViewById(R.id.c3);
        silhouette4 = view.findViewById(R.id.c4);
        silhouette5 = view.findViewById(R.id.c5);
        silhouette6 = view.findViewById(R.id.c6);
        silhouette7 = view.findViewById(R.id.c7);
        silhouette8 = view.findViewById(R.id.c8);

        // profileMode must not be null. Any value other than "fisica" or "virtual" leaves
        // physicalMode false, and the complexion layout and silhouette clicks are then left
        // untouched.
        if (activity.profileMode.equals("fisica")) {
            physicalMode = true;
        } else if (activity.profileMode.equals("virtual")) {
            physicalMode = false;
        }
        heightField = view.findViewById(R.id.edit_fisica_altura);
        heightInchesField = view.findViewById(R.id.edit_fisica_altura2);
        weightField = view.findViewById(R.id.edit_fisica_peso);
        ageField = view.findViewById(R.id.edit_fisica_edad);
        bmiField = view.findViewById(R.id.edit_fisica_imc);
        // Metric mode shows cm/kg hints and hides the inches field. Imperial mode shows feet and
        // pound hints and adds a separate "(in)" field for inches.
        if (AppUtils.readBoolean("sistema_metrico", true, getActivity())) {
            heightField.setHint(getResources().getString(R.string.hint_altura_cm));
            weightField.setHint(getResources().getString(R.string.hint_peso_kg));
            heightField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
            weightField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
            heightInchesField.setVisibility(View.GONE);
        } else {
            heightField.setHint(getResources().getString(R.string.hint_altura_pies));
            weightField.setHint(getResources().getString(R.string.hint_peso_libras));
            heightField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
            weightField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
            heightInchesField.setVisibility(View.VISIBLE);
            heightInchesField.setHint("(in)");
            heightInchesField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        }
        ageField.setHint(getResources().getString(R.string.edad));
        ageField.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        sexGroup = view.findViewById(R.id.segmented_fisica_sexo);
        sexGroup.setTintColor(ContextCompat.getColor(getActivity(), R.color.colorAccent2));
        positionGroup = view.findViewById(R.id.segmented_fisica_posicion);
        positionGroup.setTintColor(ContextCompat.getColor(getActivity(), R.color.colorAccent2));
        positionGroup.setOnCheckedChangeListener(new PositionRadioListener(this));

        nextButton = view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new SubmitClick(this));
        complexLayout = view.findViewById(R.id.layoutComplex);

        // Only virtual mode shows the silhouettes, wires their clicks and starts them all
        // disabled; in physical mode they stay hidden and have no click listeners.
        if (activity.profileMode.equals("fisica")) {
            complexLayout.setVisibility(View.GONE);
        } else if (activity.profileMode.equals("virtual")) {
            complexLayout.setVisibility(View.VISIBLE);
            bindSilhouetteClicks(view);
            resetSilhouettes();
        }
        heightField.setOnFocusChangeListener(new FirstFieldFocusListener(this));
        weightField.setOnFocusChangeListener(new SecondFieldFocusListener(this));
        sexGroup.setOnCheckedChangeListener(new SexRadioListener(this));

        return view;
    }

    // Enables and tints the silhouettes that match the BMI range
    public void highlightSilhouettes(double bmi) {
        // Adds to the current state without disabling anything, so callers run resetSilhouettes
        // first, as computeBmi does.
        int cat = bmiCategory(bmi);
        // Each band lights two or three neighbouring images: band 0 lights images 1 and 2, band 2
        // lights 2 to 4, band 4 lights 4 to 6, band 7 lights 7 and 8.
        switch (cat) {
            case 0:
                silhouette1.setEnabled(true);
                silhouette2.setEnabled(true);
                silhouette1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 1:
                silhouette1.setEnabled(true);
                silhouette2.setEnabled(true);
                silhouette3.setEnabled(true);
                silhouette1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 2:
                silhouette4.setEnabled(true);
                silhouette2.setEnabled(true);
                silhouette3.setEnabled(true);
                silhouette4.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 3:
                silhouette4.setEnabled(true);
                silhouette5.setEnabled(true);
                silhouette3.setEnabled(true);
                silhouette4.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette5.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 4:
                silhouette4.setEnabled(true);
                silhouette5.setEnabled(true);
                silhouette6.setEnabled(true);
                silhouette4.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette5.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette6.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 5:
                silhouette7.setEnabled(true);
                silhouette5.setEnabled(true);
                silhouette6.setEnabled(true);
                silhouette7.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette5.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette6.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 6:
                silhouette7.setEnabled(true);
                silhouette8.setEnabled(true);
                silhouette6.setEnabled(true);
                silhouette7.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette8.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette6.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
            case 7:
                silhouette7.setEnabled(true);
                silhouette8.setEnabled(true);
                silhouette7.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                silhouette8.setColorFilter(ContextCompat.getColor(getActivity(), R.color.verde_siluetas));
                break;
        }
    }

    /**
     * Recomputes BMI only when every needed field holds text, and shows the unrounded double. If a
     * field is blank, the display and the silhouettes stay as they were.
     */
    public void computeBmi() {
        try {
            if (AppUtils.readBoolean("sistema_metrico", true, getActivity())) {
                if (!heightField.getText().toString().trim().equals("") && !weightField.getText().toString().trim().equals("")) {
                    double h = Double.parseDouble(heightField.getText().toString().trim());
                    double p = Double.parseDouble(weightField.getText().toString().trim());
                    // Example: 170 cm and 70 kg give 1.7 m and 70 / 2.89 ≈ 24.22, so band 4 lights
                    // images 4 to 6.
                    double mh = h / 100;
                    double bmi = p / (mh * mh);
                    bmiField.setText("" + bmi);
                    resetSilhouettes();
                    highlightSilhouettes(bmi);
                }
            } else {
                if (!heightField.getText().toString().trim().equals("") && !heightInchesField.getText().toString().trim().equals("") && !weightField.getText().toString().trim().equals("")) {
                    double h = Double.parseDouble(heightField.getText().toString().trim());
                    double h2 = Double.parseDouble(heightInchesField.getText().toString().trim());
                    double p = Double.parseDouble(weightField.getText().toString().trim());
                    // Example: 5 ft 10 in and 154 lb give 1.778 m and about 69.85 kg, so BMI ≈
                    // 22.10, band 3.
                    double hEnCm = feetInchesToCm(h, h2);
                    double mh = hEnCm / 100;
                    double pEnKg = p * 0.45359237;
                    double bmi = pEnKg / (mh * mh);
                    bmiField.setText("" + bmi);
                    resetSilhouettes();
                    highlightSilhouettes(bmi);
                }
            }
        } catch (Exception e) {
            // Non-numeric text makes parseDouble throw; the exception is printed and the previous
            // BMI stays shown. A height of 0 does not throw: the double division gives Infinity or
            // NaN, and both fall into band 7.
            e.printStackTrace();
        }
    }

    /**
     * Checks the form, converts the values to centimetres and kilograms, and opens the next
     * screen. If data is missing, it shows a message and returns without navigating.
     */
    public void proceedToNext() {
        boolean ok;
        if (physicalMode) {
            // Physical mode needs height, weight, age, sex and position; virtual mode needs a
            // complexion as well.
            ok = !heightField.getText().toString().trim().equals("") && !weightField.getText().toString().trim().equals("") && !ageField.getText().toString().trim().equals("") && sex != -1 && position != -1;
        } else {
            ok = !heightField.getText().toString().trim().equals("") && !weightField.getText().toString().trim().equals("") && !ageField.getText().toString().trim().equals("") && sex != -1 && position != -1 && !complexion.equals("");
        }
        // In imperial mode the inches field must be filled too, so zero inches has to be typed as
        // 0.
        if (!AppUtils.readBoolean("sistema_metrico", true, getActivity()) && heightInchesField.getText().toString().trim().equals("")) ok = false;
        if (!ok) {
            AppUtils.showMessage(R.string.atencion, R.string.datos_obligatorios, getActivity());
            return;
        }
        Bundle args = new Bundle();
        double weight;
        if (AppUtils.readBoolean("sistema_metrico", true, getActivity())) {
            args.putDouble("altura", Double.parseDouble(heightField.getText().toString().trim()));
            weight = Double.parseDouble(weightField.getText().toString().trim());
        } else {
            // Imperial values must be whole numbers: Integer.parseInt throws on decimal text such
            // as "5.5", and nothing here catches it.
            int feet = Integer.parseInt(heightField.getText().toString());
            int inches = Integer.parseInt(heightInchesField.getText().toString());
            // Both imperial results are cut to whole numbers: 5 ft 10 in is 177.8 and is stored as
            // 177.0, and 154 lb is 69.85 and is stored as 69.0. Metric values are passed on
            // unrounded.
            double hCm = (int) ((feet * 12 + inches) * 2.54);
            args.putDouble("altura", hCm);
            weight = (int) (Integer.parseInt(weightField.getText().toString()) * 0.45359237);
        }
        args.putDouble("peso", weight);
        // Only 0 and 1 are mapped, for sex and for position; any other value leaves the "sexo" or
        // "posicion" key out of the Bundle.
        if (sex == 0) {
            args.putString("sexo", "Male");
        } else if (sex == 1) {
            args.putString("sexo", "Female");
        }
        if (position == 0) {
            args.putString("posicion", "Lateral");
        } else if (position == 1) {
            args.putString("posicion", "Supine");
        }
        // Written even when empty, which is the case in physical mode unless a complexion was set.
        args.putString("complexion", complexion);
        // Physical mode opens PhysicalCalibrationFragment; the virtual route clears
        // activity.stringList first and then opens ProfileFormFragment with the same arguments.
        if (physicalMode) {
            activity.openFragmentWithArgs(PhysicalCalibrationFragment.class.getName(), "InicioCalibracionFisicaFragment", true, R.id.nueva_configuracion, args);
        } else {
            activity.stringList = null;
            activity.openFragmentWithArgs(ProfileFormFragment.class.getName(), "ResultPerfilFragment", true, R.id.nueva_configuracion, args);
        }
    }

    /**
     * Puts all eight images back to the default: no background, disabled, and tinted
     * colorPrimary2. highlightSilhouettes then enables only the images of the current band.
     */
    public void resetSilhouettes() {
        silhouette1.setBackgroundResource(0);
        silhouette2.setBackgroundResource(0);
        silhouette3.setBackgroundResource(0);
        silhouette4.setBackgroundResource(0);
        silhouette5.setBackgroundResource(0);
        silhouette6.setBackgroundResource(0);
        silhouette7.setBackgroundResource(0);
        silhouette8.setBackgroundResource(0);
        silhouette1.setEnabled(false);
        silhouette2.setEnabled(false);
        silhouette3.setEnabled(false);
        silhouette4.setEnabled(false);
        silhouette5.setEnabled(false);
        silhouette6.setEnabled(false);
        silhouette7.setEnabled(false);
        silhouette8.setEnabled(false);
        silhouette1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette4.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette5.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette6.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette7.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
        silhouette8.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary2));
    }
}
