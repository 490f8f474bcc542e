/*
 * Dialog button handler for BedSearchFragment; pressing it only sets confirmedCode to an empty
 * string, leaving scannedCode and the current screen as they are.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

/**
 * Cancel button of the scanned-code dialog. It resets confirmedCode to empty.
 */
class CancelCodeListener implements DialogInterface.OnClickListener {

    final BedSearchFragment fragment;

    CancelCodeListener(BedSearchFragment bedsearchfragment) {
        fragment = bedsearchfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.confirmedCode = "";
    }
}
