/*
 * Inflates a side-selection screen and shares its views and its sideSelected flag with two
 * listeners. BedSideListener updates them when a radio button is checked. NextButtonListener reads
 * sideSelected to decide whether to move on. The width label is filled from the activity's
 * mattressWidth.
 */
package com.cyteria.ibedflex.bed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

/**
 * Side picker shown before NewBedDetailsFragment. The choice is written to activity.bedMode by
 * BedSideListener.
 */
public class BedSideFragment extends Fragment {

    MainActivity2 activity;
    Button nextButton;
    ImageView bedImage;
    TextView measureText;
    RadioButton leftRadio;
    RadioButton rightRadio;
    RadioGroup radioGroup;
    /**
     * Starts false, so on a fresh screen the next button does nothing until a side is picked.
     */
    boolean sideSelected;

    public BedSideFragment() {
        sideSelected = false;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        ViewGroup viewgroup1 = (ViewGroup) layoutinflater.inflate(R.layout.seleccion_lecho, null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.new_imatt));
        bedImage = (ImageView) viewgroup1.findViewById(R.id.img_lecho);
        measureText = (TextView) viewgroup1.findViewById(R.id.tv_medida);
        leftRadio = (RadioButton) viewgroup1.findViewById(R.id.izquierdo);
        rightRadio = (RadioButton) viewgroup1.findViewById(R.id.derecho);
        radioGroup = (RadioGroup) viewgroup1.findViewById(R.id.radio_lecho);
        // The group's listener needs radioGroup and bedImage to be assigned first, and both are
        // set above this line.
        radioGroup.setOnCheckedChangeListener(new BedSideListener(this));
        nextButton = (Button) viewgroup1.findViewById(R.id.button_next);
        // The button's listener reads sideSelected, which belongs to this instance, so every new
        // view begins with no side chosen.
        nextButton.setOnClickListener(new NextButtonListener(this));
        measureText.setText(activity.mattressWidth);
        return viewgroup1;
    }
}
