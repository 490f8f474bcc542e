/*
 * Runnable that ends the loading state of the fragment held by ConnectCompleteListener, which it
 * reaches through owner.fragment.
 */
package com.cyteria.ibedflex.connect;

class ReadStateDoneRunnable implements Runnable {
    final ConnectCompleteListener owner;

    ReadStateDoneRunnable(ConnectCompleteListener owner) {
        this.owner = owner;
    }

    /**
     * Hides the progress indicator if it is shown and re-enables the notification switch. Any
     * exception is swallowed.
     */
    @Override public void run() {
        // If notifSwitch is null, the progress indicator is still hidden first, and the
        // NullPointerException that follows is caught here.
        try {
            if ((owner.fragment.activity != null) && owner.fragment.activity.isProgressVisible()) {
                owner.fragment.activity.setProgressVisible(false, null);
            }
            owner.fragment.notifSwitch.setEnabled(true);
        } catch (Exception exception) {
        }
    }
}
