/*
 * Shows the privacy policy screen: it inflates the layout, fills the text view with the policy
 * string resource, and wires the back image to a PoliticaPrivacidadBackListener that holds this
 * activity.
 */
package com.cyteria.ibedflex.usuarios;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;

public class PoliticaPrivacidadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.politica_privacidad);

        ((ImageView)findViewById(R.id.back)).setOnClickListener(new PoliticaPrivacidadBackListener(this));
        ((TextView)findViewById(R.id.txt_politic)).setText(R.string.texto_politica);

    }
}
