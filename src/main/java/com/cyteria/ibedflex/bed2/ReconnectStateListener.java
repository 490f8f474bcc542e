/*
 * Completion handler for a calibration GATT task. A failed task disconnects the fragment while
 * attempts is below 5; at 5 or more it resets attempts to zero instead. A completed task changes
 * nothing.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;

class ReconnectStateListener implements GattTask.CompleteListener {

    final PhysicalCalibrationFragment owner;

    ReconnectStateListener( PhysicalCalibrationFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onComplete( GattTask.Status status ) {
        if ( status != GattTask.Status.COMPLETED ) {
            if ( this.owner.attempts < 5 ) {
                this.owner.disconnect();
            } else {
                this.owner.attempts = 0;
            }
        }
    }
}
