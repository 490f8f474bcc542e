/*
 * Sets up the mattress side screen. It shows the selected mattress model and enables or disables
 * the left and right radio buttons from the mattress type code. Some type codes choose the side
 * without user input. Radio changes go to BedSideChangeListener and the next button goes to
 * BedSideNextListener, and both receive this fragment.
 */
package com.cyteria.ibedflex.bed2;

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

public class MattressSideFragment extends Fragment {
    MainActivity2 activity;
    RadioButton leftRadio;
    RadioButton rightRadio;
    RadioGroup sideGroup;
    Button nextButton;
    ImageView bedImage;
    TextView sizeText;
    /**
     * Starts false and becomes true here only for type codes "1" and "5", where the side is
     * forced.
     */
    boolean sideSelected=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lado_cama, null);
        activity=(MainActivity2)getActivity();
        activity.setToolbarTitle(getString(R.string.mattress_disposition));

        bedImage=(ImageView) root.findViewById(R.id.img_lecho);
        sizeText=(TextView) root.findViewById(R.id.tv_medida);
        leftRadio=(RadioButton) root.findViewById(R.id.izquierdo);
        rightRadio=(RadioButton) root.findViewById(R.id.derecho);
        sideGroup=(RadioGroup) root.findViewById(R.id.radio_lecho);
        sideGroup.setOnCheckedChangeListener(new BedSideChangeListener(this));
        nextButton=(Button) root.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new BedSideNextListener(this));

        sizeText.setText(activity.selectedImatt.getModel());

        // The type code is compared as a string from "1" to "5". Any other code leaves both radios
        // as the layout defines them and sets no side.
        if(activity.selectedImatt.getType().equals("1")){
            leftRadio.setEnabled(false);
            rightRadio.setEnabled(false);
            bedImage.setImageResource(R.drawable.ambos_select);
            sideSelected=true;
            // "ambos" marks both sides. ProfileFormFragment stores a profile for "ambos" in
            // leftPressures, the same slot as "izquierdo".
            activity.selectedSide="ambos";

        }else if(activity.selectedImatt.getType().equals("2")){
            // Type "2" disables only the right radio and type "3" disables only the left radio, so
            // the side is still chosen through the group listener.
            rightRadio.setEnabled(false);

        }else if(activity.selectedImatt.getType().equals("3")){
            leftRadio.setEnabled(false);

        }else if(activity.selectedImatt.getType().equals("4")){
            leftRadio.setEnabled(true);
            rightRadio.setEnabled(true);

        }else if(activity.selectedImatt.getType().equals("5")){
            leftRadio.setEnabled(false);
            rightRadio.setEnabled(false);
            bedImage.setImageResource(R.drawable.cama_simple_selec);
            sideSelected=true;
            activity.selectedSide="izquierdo";
            // Type "5" sets sideSelected and selectedSide first, then moves straight on to
            // simulation selection while the view is still being created.
            activity.openFragment(SimulationSelectFragment.class.getName(), "SeleccionSimulacionFragment", true, R.id.lado_cama);
        }
        return root;
    }
}
