/*
 * Inflates the user manual layout and sets the toolbar title. All of the content comes from the
 * layout, and no views are bound in code.
 */
package com.cyteria.ibedflex.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

public class ManualFragment extends Fragment {

    MainActivity2 activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root element are not applied
        // from a container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.manual_usuario, null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.manual_user));
        return view;

    }
}
