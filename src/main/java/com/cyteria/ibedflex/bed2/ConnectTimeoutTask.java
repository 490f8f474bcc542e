package com.cyteria.ibedflex.bed2;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectTimeoutTask implements Runnable {

    final PhysicalCalibrationFragment owner;

    ConnectTimeoutTask(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // This acts only if no matching device was found yet. The alert appears only while the
        // progress indicator is still showing.
        if(!this.owner.connectionFailed) {
            if(this.owner.activity.isProgressShowing()) {
                this.owner.activity.showProgress( false, null );
                AppUtils.showAlert(R.string.atencion, R.string.imposible_conectar, this.owner.getActivity());
            }

            this.owner.handleConnectionFailure();
        }
    }
}
