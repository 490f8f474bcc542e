/*
 * Screen fragment that inflates the info_hipnograma layout, sets the toolbar title and keeps the
 * activity out of home mode while it is shown: onCreateView and onResume turn home mode off, and
 * onStop turns it back on.
 */
package com.cyteria.ibedflex.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ibedflex.MainActivity2;

public class HipnogramaFragment extends Fragment {

    MainActivity2 activity;


    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setHomeMode(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activity != null) {
            activity.setHomeMode(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout params declared on the layout root are not
        // applied against container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(com.derucci.ngmatt.derucci.R.layout.info_hipnograma, null);

        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(com.derucci.ngmatt.derucci.R.string.hipnograma));
        activity.setHomeMode(false);

        return rootView;
    }
}
