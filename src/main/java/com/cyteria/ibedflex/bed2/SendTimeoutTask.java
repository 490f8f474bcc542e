/*
 * Timeout runnable for the device search behind a send. When run, it reads deviceFound and calls
 * stopSearch only if that flag is still false; otherwise it has no effect.
 */
package com.cyteria.ibedflex.bed2;

class SendTimeoutTask implements Runnable {

    final ProfileSendFragment owner;

    SendTimeoutTask( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // The send times out only if no matching device was found yet.
        if ( !this.owner.deviceFound ) {
            this.owner.stopSearch();
        }
    }
}
