/*
 * Completion handler for a profile-send GATT task: on failure it stops sending while stopCount is
 * below 5, otherwise it resets stopCount to 0; a completed task is ignored.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;

class RetryStateListener implements GattTask.CompleteListener {

    final ProfileSendFragment owner;

    RetryStateListener( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onComplete( GattTask.Status status ) {
        if ( status != GattTask.Status.COMPLETED ) {
            if ( this.owner.stopCount < 5 ) {
                this.owner.stopSending();
            } else {
                this.owner.stopCount = 0;
            }
        }
    }
}
