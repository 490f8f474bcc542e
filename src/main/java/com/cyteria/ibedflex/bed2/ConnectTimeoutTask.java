package com.cyteria.ibedflex.bed2;

class ConnectTimeoutTask implements Runnable {

    final PhysicalCalibrationFragment owner;

    ConnectTimeoutTask(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // This acts only if no matching device was found yet. handleConnectionFailure shows the
        // alert.
        if(!this.owner.connectionFailed) {
            if(this.owner.activity.isProgressShowing()) {
                this.owner.activity.showProgress( false, null );
            }

            this.owner.handleConnectionFailure();
        }
    }
}
