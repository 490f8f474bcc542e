/*
 * Dialog button handler for BedSearchFragment that turns the scanned code into the search text and
 * opens NewBedFragment.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

/**
 * Accept button of the scanned-code dialog. It copies scannedCode into confirmedCode and passes
 * it to NewBedFragment through activity.searchText.
 */
class ConfirmCodeListener implements DialogInterface.OnClickListener {

    final BedSearchFragment fragment;

    ConfirmCodeListener(BedSearchFragment bedsearchfragment) {
        fragment = bedsearchfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.confirmedCode = fragment.scannedCode;
        // An empty code opens nothing and leaves the user on this screen.
        if (!fragment.confirmedCode.equals("")) {
            // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF", the 12-character form that NewBedDetailsFragment.saveImatt checks.
            // toUpperCase uses the default locale.
            fragment.activity.searchText = fragment.confirmedCode.replace(":", "").toUpperCase();
            fragment.activity.openFragment(com.cyteria.ibedflex.bed.NewBedFragment.class.getName(), "MedidaNuevaCamaFragment", true, R.id.seleccion_busqueda);
        }
    }
}
