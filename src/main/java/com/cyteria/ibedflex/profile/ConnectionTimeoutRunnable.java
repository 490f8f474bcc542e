package com.cyteria.ibedflex.profile;

class ConnectionTimeoutRunnable implements Runnable {

    final SideSelectionFragment fragment;

    ConnectionTimeoutRunnable(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void run() {
        // Does nothing once a device has been found, so a find that came first wins.
        if (!fragment.deviceFound) {
            fragment.stopSearch();
        }
    }
}
