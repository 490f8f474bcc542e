/*
 * Click handler from HelpOptionsFragment that shows the toolbar back arrow and then opens
 * ManualFragment under the tag "ManualUsuarioFragment", passing true and the help options layout
 * id.
 */
package com.cyteria.ibedflex.help;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ManualClickListener implements View.OnClickListener {

    final HelpOptionsFragment fragment;

    ManualClickListener(HelpOptionsFragment helpoptionsfragment) {
        fragment = helpoptionsfragment;
    }

    public void onClick(View view) {
        this.fragment.activity.setBackArrowVisible(true);
        this.fragment.activity.openFragment(com.cyteria.ibedflex.help.ManualFragment.class.getName(), "ManualUsuarioFragment", true, R.id.opciones_ayuda);
    }
}
