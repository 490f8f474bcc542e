/*
 * Shows the FAQ text, taken from a string resource, in one TextView and sets the toolbar title.
 */
package com.cyteria.ibedflex.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

public class FaqsFragment extends Fragment {

    MainActivity2 activity;
    TextView faqsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.faqs, null);
        // The cast requires the host to be a MainActivity2.
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.faqs));
        faqsText = (TextView) view.findViewById(R.id.tv_faqs);
        faqsText.setText(R.string.texto_preguntas);
        // ScrollingMovementMethod lets the TextView scroll its own content by touch, so text
        // longer than the view can still be read.
        faqsText.setMovementMethod(new ScrollingMovementMethod());
        return view;

    }
}
