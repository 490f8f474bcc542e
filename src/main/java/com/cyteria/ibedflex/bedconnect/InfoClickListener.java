/*
 * Shows the connection information alert for CheckStatusFragment.
 */
package com.cyteria.ibedflex.bedconnect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

/**
 * Muestra la información sobre la conexión
 */

class InfoClickListener implements View.OnClickListener {
    final CheckStatusFragment owner;

    InfoClickListener(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while navigationLocked is true; ConnectionResultCallback clears that
        // flag when an upload task ends.
        if (!owner.mainActivity.navigationLocked) {
            AppUtils.showAlertDialog(R.string.atencion, owner.getResources().getString(R.string.info_connection),
                                                                        owner.getActivity());
        }
    }
}
