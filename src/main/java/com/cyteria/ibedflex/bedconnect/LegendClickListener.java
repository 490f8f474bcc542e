/*
 * Opens LegendFragment from the status screen into the check_status container under the tag
 * "LeyendaFragment", making the back arrow visible first.
 */
package com.cyteria.ibedflex.bedconnect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Implementación del click al abrir la leyenda
 * en el <code>CheckStatusFragment</code>
 * @see CheckStatusFragment
 */

class LegendClickListener implements View.OnClickListener {
    final CheckStatusFragment owner;

    LegendClickListener(CheckStatusFragment view) {
        owner =view;
    }

    @Override public void onClick(View view) {
        // This is the same navigationLocked guard as in InfoClickListener: while the flag is set
        // the click does nothing.
        if (!owner.mainActivity.navigationLocked) {
            owner.mainActivity.setBackArrowVisible(true);
            owner.mainActivity.openFragment(LegendFragment.class.getName()
                    , "LeyendaFragment", true, R.id.check_status);
        }
    }
}
