/*
 * Builds the help menu. The FAQ row goes to FaqsClickListener, the manual row goes to
 * ManualClickListener and the contact group is hidden. Unlike the screens it opens, it does not
 * set a toolbar title.
 */
package com.cyteria.ibedflex.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

public class HelpOptionsFragment extends Fragment {

    MainActivity2 activity;
    LinearLayout faqsButton;
    LinearLayout manualButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.opciones_ayuda, null);
        // Both click listeners read this field, so it must be set before any row can be clicked.
        activity = (MainActivity2) getActivity();
        faqsButton = (LinearLayout) view.findViewById(R.id.preguntas_frecuentes);
        faqsButton.setOnClickListener(new FaqsClickListener(this));
        manualButton = (LinearLayout) view.findViewById(R.id.manual_user);
        manualButton.setOnClickListener(new ManualClickListener(this));
        ((LinearLayout) view.findViewById(R.id.contact_us_group)).setVisibility(View.GONE);

        return view;

    }
}
