/*
 * Records the chosen sex in a NewProfileFragment as 0 for hombre or 1 for mujer. Outside physical
 * mode it also shows the complexion picker and loads the matching h1–h8 or m1–m8 images into its
 * eight silhouettes, which ComplexionClick then highlights. In physical mode only the numeric code
 * is stored.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class SexRadioListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    final NewProfileFragment owner;

    SexRadioListener(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The picker is made visible before the id is checked, so even an unmatched id shows it.
        if(!owner.physicalMode)
        {
            // The picker appears once a sex is chosen.
            owner.complexLayout.setVisibility(View.VISIBLE);
            switch(checkedId)
            {
            // Sets code 0 and loads the h image set into silhouettes one to eight in order.
            case R.id.segmented_fisica_sexo_hombre:
                owner.sex = 0;
                owner.silhouette1.setImageResource(R.drawable.h1);
                owner.silhouette2.setImageResource(R.drawable.h2);
                owner.silhouette3.setImageResource(R.drawable.h3);
                owner.silhouette4.setImageResource(R.drawable.h4);
                owner.silhouette5.setImageResource(R.drawable.h5);
                owner.silhouette6.setImageResource(R.drawable.h6);
                owner.silhouette7.setImageResource(R.drawable.h7);
                owner.silhouette8.setImageResource(R.drawable.h8);
                break;

            // Sets code 1 and loads the m image set in the same order.
            case R.id.segmented_fisica_sexo_mujer:
                owner.sex = 1;
                owner.silhouette1.setImageResource(R.drawable.m1);
                owner.silhouette2.setImageResource(R.drawable.m2);
                owner.silhouette3.setImageResource(R.drawable.m3);
                owner.silhouette4.setImageResource(R.drawable.m4);
                owner.silhouette5.setImageResource(R.drawable.m5);
                owner.silhouette6.setImageResource(R.drawable.m6);
                owner.silhouette7.setImageResource(R.drawable.m7);
                owner.silhouette8.setImageResource(R.drawable.m8);
                break;

            // Unknown ids leave sex and the images unchanged.
            default:
                break;
            }
        } else
        {
            // Physical mode stores the code only. Neither the silhouette images nor the picker
            // visibility are touched.
            switch(checkedId)
            {
            case R.id.segmented_fisica_sexo_hombre:
                owner.sex = 0;
                break;

            case R.id.segmented_fisica_sexo_mujer:
                owner.sex = 1;
                break;

            default:
                break;
            }
        }
    }
}
