/*
 * Shows the legend layout and, when its view is created, sets the toolbar title to the information
 * string.
 */
package com.cyteria.ibedflex.bedconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

/**
 * Implementación de la vista que muestra la información de
 *  leyenda
 */

public class LegendFragment extends android.support.v4.app.Fragment {

    MainActivity2 activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the inflater does not apply the root's
        // layout parameters; the fragment manager attaches the view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.leyenda, null);
        // The cast assumes the host activity is MainActivity2.
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.informacion));
        return view;
    }
}
