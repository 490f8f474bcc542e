/*
 * Info screen whose save button opens the manual profile screen. onCreateView inflates the layout,
 * stores the host as MainActivity2 and sets the toolbar title. The button's SaveClickListener
 * calls openManualFragment, which asks the activity to swap in ManualProfileFragment under the tag
 * "ManualFragment". The activity field is set only in onCreateView, so openManualFragment needs
 * the view to have been created first.
 */
package com.cyteria.ibedflex.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.bed2.ManualProfileFragment;

public class ManualInfoFragment extends Fragment {
    Button saveButton;
    MainActivity2 activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.info_cambio_manual,null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.perfil));

        saveButton = (Button) v.findViewById(R.id.button_guardar);
        saveButton.setOnClickListener(new SaveClickListener(this));

        return v;
    }

    public void openManualFragment(){
        activity.replaceFragment(ManualProfileFragment.class.getName(),"ManualFragment", true, R.id.info_cambio_manual);
    }
}
