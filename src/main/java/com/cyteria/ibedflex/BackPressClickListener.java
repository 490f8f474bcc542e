/*
 * Forwards a view click to MainActivity2's onBackPressed, so the tapped view acts like the system
 * back key.
 */
package com.cyteria.ibedflex;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    BackPressClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
