package com.cyteria.ibedflex.bed2;

class ConnectTimeoutTask implements Runnable {

    final PhysicalCalibrationFragment owner;

    ConnectTimeoutTask(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // This acts only if no matching device was found yet. stopSearch shows the
        // alert.
        if(!this.owner.deviceFound) {
            if(this.owner.activity.isProgressShowing()) {
                this.owner.activity.showProgress( false, null );
            }

            this.owner.stopSearch();
        }
    }
}
