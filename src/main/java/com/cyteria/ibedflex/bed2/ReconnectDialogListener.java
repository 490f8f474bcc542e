package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

/**
 * Reconnect choice. It clears statusCount and finished so the connection flow can start over, then
 * closes the dialog.
 */
class ReconnectDialogListener implements DialogInterface.OnClickListener {
    final PhysicalCalibrationFragment owner;

    ReconnectDialogListener(PhysicalCalibrationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.statusCount = 0;
        owner.finished = false;
        // Skips the progress indicator if one is already showing, or if getActivity() or its resources are
        // null.
        if (!owner.activity.isProgressVisible() && owner.getActivity() != null && owner.getActivity().getResources() != null) {
            owner.activity.setProgressVisible(true, owner.getActivity().getResources().getString(R.string.conectando));
        }
        dialog.cancel();
    }
}
