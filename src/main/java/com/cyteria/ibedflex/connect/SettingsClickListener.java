/*
 * Click handler that sends the contact form through ContactFragment.sendContactForm for any click
 * on its view.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    SettingsClickListener(ContactFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        this.owner.sendContactForm();
    }

    final ContactFragment owner;
}
