package com.cyteria.ibedflex.bed2;

class ResumeConnectTask implements Runnable {

    final ProfileSendFragment owner;

    ResumeConnectTask( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // The send times out only if no matching device was found yet.
        if ( !this.owner.cancelled ) {
            this.owner.onSendTimeout();
        }
    }
}
