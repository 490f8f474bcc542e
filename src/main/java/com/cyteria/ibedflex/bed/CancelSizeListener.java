package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

/**
 * Cancel button of the scanned-code dialog. It resets selectedMeasure to empty.
 */
class CancelSizeListener implements DialogInterface.OnClickListener {

    final BedSearchFragment fragment;

    CancelSizeListener(BedSearchFragment bedsearchfragment) {
        fragment = bedsearchfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.selectedMeasure = "";
    }
}
