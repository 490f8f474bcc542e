/*
 * Runs a login from the login button: it hides the keyboard, clears the private "ibedflex"
 * preferences, and then calls LoginActivity's attemptLogin.
 */
package com.cyteria.ibedflex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.hideKeyboard();

        // clear locally saved Shared Preferences
        SharedPreferences.Editor editor = activity.getSharedPreferences("ibedflex", Activity.MODE_PRIVATE).edit();
        editor.clear();
        // The clear comes before attemptLogin, so the new login sees no values left in the
        // "ibedflex" file; apply updates memory at once and writes to disk in the background.
        editor.apply();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        long epochTime = preferences.getLong("Last_time_sessions_were_uploaded", 0);
        activity.attemptLogin();
    }
}
