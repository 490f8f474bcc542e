/*
 * Three small click handlers in this package each open a screen. This one shows the back arrow,
 * then opens LegendFragment in the profile detail container and adds it to the back stack.
 */
package com.cyteria.ibedflex.profile;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.bedconnect.LegendFragment;

class LegendClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    LegendClickListener(ProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.setBackArrowVisible(true);
        fragment.activity.openFragment(LegendFragment.class.getName(),
                "LeyendaFragment", true, R.id.detalle_perfil);
    }
}
