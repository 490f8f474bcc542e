/*
 * Dialog button handler for SettingsFragment2. Instead of simply closing, it cancels the dialog
 * and then hands control back to the fragment's checkTestPermission() step.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelResetListener implements DialogInterface.OnClickListener {
    final SettingsFragment2 fragment;

    CancelResetListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The server says first whether this user may run the test (checktest).
        this.fragment.checkTestPermission();
    }
}
