/*
 * Click handler from HelpOptionsFragment that shows the toolbar back arrow before opening
 * FaqsFragment under the tag "FaqsFragment", passing true and the help options layout id.
 */
package com.cyteria.ibedflex.help;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class FaqsClickListener implements View.OnClickListener {

    final HelpOptionsFragment fragment;

    FaqsClickListener(HelpOptionsFragment helpoptionsfragment) {
        fragment = helpoptionsfragment;
    }

    public void onClick(View view) {
        this.fragment.activity.setBackArrowVisible(true);
        this.fragment.activity.openFragment(com.cyteria.ibedflex.help.FaqsFragment.class.getName(), "FaqsFragment", true, R.id.opciones_ayuda);
    }
}
