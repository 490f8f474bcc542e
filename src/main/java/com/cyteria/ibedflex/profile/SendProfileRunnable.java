/*
 * Runs sendProfile for the cuff that DeviceConnectListener stored on the fragment, reading
 * fragment.device at run time rather than when posted.
 */
package com.cyteria.ibedflex.profile;

class SendProfileRunnable implements Runnable {

    final DeviceConnectListener listener;

    SendProfileRunnable(DeviceConnectListener newListener) {
        this.listener = newListener;
    }

    @Override
    public void run() {
        listener.fragment.sendProfile(listener.fragment.device);
    }
}
