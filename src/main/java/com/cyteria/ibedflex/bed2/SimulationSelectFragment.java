/*
 * Screen where the user picks how a new profile is created. It inflates the selection layout,
 * titles the toolbar through the host activity and gives each of the three options two click
 * targets. Each option's layout gets its own mode listener. Its image gets a listener that shows
 * information about that mode. The listeners hold this fragment and reach the activity through it.
 */
package com.cyteria.ibedflex.bed2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

public class SimulationSelectFragment extends Fragment
{

    /**
     * Set in onCreateView from getActivity, so it is null until the view has been created.
     */
    MainActivity2 activity;
    LinearLayout manualLayout;
    ImageView manualImage;
    LinearLayout virtualLayout;
    ImageView virtualImage;
    LinearLayout physicalLayout;
    ImageView physicalImage;

    public SimulationSelectFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the container are not applied.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.seleccion_simulacion, null);
        // The host must be a MainActivity2, otherwise this cast throws ClassCastException.
        activity = (MainActivity2)getActivity();
        activity.setToolbarTitle(getString(R.string.nuevo_perfil));
        physicalLayout = (LinearLayout)root.findViewById(R.id.simulacion_fis);
        // Layout clicks go to the mode listeners, while the image clicks set below show that
        // mode's information.
        physicalLayout.setOnClickListener(new PhysicalModeListener(this));
        virtualLayout = (LinearLayout)root.findViewById(R.id.simulacion_virt);
        virtualLayout.setOnClickListener(new VirtualModeListener(this));
        manualLayout = (LinearLayout)root.findViewById(R.id.linear_manual);
        manualLayout.setOnClickListener(new ManualAlertListener(this));
        manualImage = (ImageView)root.findViewById(R.id.img_simulacion_manual);
        // Each image's info listener holds this fragment and calls getActivity only at click time.
        manualImage.setOnClickListener(new ManualSimulationClick(this));
        virtualImage = (ImageView)root.findViewById(R.id.img_simulacion_virt);
        virtualImage.setOnClickListener(new VirtualSimulationClick(this));
        physicalImage = (ImageView)root.findViewById(R.id.img_simulacion_fis);
        physicalImage.setOnClickListener(new PhysicalSimulationClick(this));
        // The root is returned for the framework to attach, since it was not attached during
        // inflation.
        return root;
    }
}
