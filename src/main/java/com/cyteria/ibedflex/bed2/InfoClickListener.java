/*
 * Shows a fixed information dialog, built from R.string.informacion and
 * R.string.info_funcion_ergonomica, on the activity of the ProfileFormFragment it was created
 * with.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

 class InfoClickListener implements View.OnClickListener {

    final ProfileFormFragment owner;


    InfoClickListener(ProfileFormFragment fragment) {
        this.owner = fragment;

    }



    @Override
    public void onClick(View view) {
        AppUtils.showDialog( R.string.informacion, R.string.info_funcion_ergonomica,owner.getActivity());
    }
}
