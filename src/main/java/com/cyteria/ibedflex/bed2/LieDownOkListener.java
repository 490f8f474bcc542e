/*
 * Confirm button of a lie-down dialog in PhysicalCalibrationFragment: it records lyingDown on the
 * fragment, shows a connecting progress on the host activity when it can, and closes the dialog.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

/**
 * Dialog button handler for PhysicalCalibrationFragment that marks the user as lying down.
 */
class LieDownOkListener  implements DialogInterface.OnClickListener {

    final PhysicalCalibrationFragment owner;


    LieDownOkListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;

    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The progress is shown only if it is not already visible and owner.getActivity() and its resources
        // are non-null.
        owner.lyingDown = true ;
        if (!owner.activity.isProgressVisible() && owner.getActivity() != null && owner.getActivity().getResources() != null) {
            owner.activity.setProgressVisible(true, owner.getActivity().getResources().getString(R.string.conectando));
        }
        // cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialogInterface.cancel();
    }
}
