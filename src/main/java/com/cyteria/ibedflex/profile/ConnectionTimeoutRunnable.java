package com.cyteria.ibedflex.profile;

class ConnectionTimeoutRunnable implements Runnable {

    final SideSelectionFragment fragment;

    ConnectionTimeoutRunnable(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void run() {
        // Does nothing once a device has connected, so a connection that came first wins.
        if (!fragment.connected) {
            fragment.handleTimeout();
        }
    }
}
