package com.cyteria.ibedflex;

/**
 * Runs after the splash delay. A stored bed address triggers the server device lookup; a null or
 * empty address opens the main menu directly.
 */
class SplashContinueRunnable implements Runnable {
    final SplashActivity activity;

    SplashContinueRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        // If there is a macAddress saved in shared preferences, attempt to fetch a list of devices for the authenticated user
        if (activity.macAddress != null && !activity.macAddress.equals("")) {
            activity.fetchUserDevices();
        } else { // We can send user to main menu without checking their devices
            activity.openMainActivity();
        }
    }
}
