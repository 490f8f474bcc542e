/*
 * Keeps one of eight silhouette views selected in a NewProfileFragment and records the chosen
 * complexion. A click on one of the views c1 to c8 copies that view's tag string into
 * owner.complexion. The clicked view then gets the btn_complexion background and the other seven
 * get theirs removed. The chosen value and the visible highlight therefore always change together,
 * and the fragment can read complexion later without checking the views.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ComplexionClick
    implements android.view.View.OnClickListener
{

    /**
     * The fragment whose silhouette views and complexion field this listener reads and writes.
     */
    final NewProfileFragment owner;

    ComplexionClick(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The view id decides which silhouette becomes selected. Each case pairs id cN with field
        // silhouetteN, so a layout change must keep that pairing.
        switch(v.getId())
        {
        // Ids other than c1 to c8 return at once, so complexion and every background stay as they
        // were.
        default:
            return;

        // The tag must be a String or null, otherwise the cast throws ClassCastException. Example:
        // clicking c1 stores silhouette1's tag, highlights silhouette1 and clears silhouettes 2 to
        // 8, since a resource id of 0 removes the background.
        case R.id.c1:
            owner.complexion = (String)owner.silhouette1.getTag();
            owner.silhouette1.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c2:
            owner.complexion = (String)owner.silhouette2.getTag();
            owner.silhouette2.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c3:
            owner.complexion = (String)owner.silhouette3.getTag();
            owner.silhouette3.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c4:
            owner.complexion = (String)owner.silhouette4.getTag();
            owner.silhouette4.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c5:
            owner.complexion = (String)owner.silhouette5.getTag();
            owner.silhouette5.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c6:
            owner.complexion = (String)owner.silhouette6.getTag();
            owner.silhouette6.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette7.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        case R.id.c7:
            owner.complexion = (String)owner.silhouette7.getTag();
            owner.silhouette7.setBackgroundResource(R.drawable.btn_complexion);
            owner.silhouette2.setBackgroundResource(0);
            owner.silhouette3.setBackgroundResource(0);
            owner.silhouette4.setBackgroundResource(0);
            owner.silhouette5.setBackgroundResource(0);
            owner.silhouette6.setBackgroundResource(0);
            owner.silhouette1.setBackgroundResource(0);
            owner.silhouette8.setBackgroundResource(0);
            return;

        // Unlike the other cases, c8 breaks instead of returning, so the code after the switch
        // does its highlighting. That code is reached only from here, because every other branch
        // returns first.
        case R.id.c8:
            owner.complexion = (String)owner.silhouette8.getTag();
            break;
        }
        // Highlights silhouette8 and clears the other seven, the same pattern the other cases use.
        owner.silhouette8.setBackgroundResource(R.drawable.btn_complexion);
        owner.silhouette2.setBackgroundResource(0);
        owner.silhouette3.setBackgroundResource(0);
        owner.silhouette4.setBackgroundResource(0);
        owner.silhouette5.setBackgroundResource(0);
        owner.silhouette6.setBackgroundResource(0);
        owner.silhouette7.setBackgroundResource(0);
        owner.silhouette1.setBackgroundResource(0);
    }
}
