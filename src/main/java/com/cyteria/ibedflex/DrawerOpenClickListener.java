package com.cyteria.ibedflex;

import android.support.v4.view.GravityCompat;
import android.view.View;

/**
 * Closes the navigation drawer from its header image, which is only visible while it is open.
 */
class DrawerOpenClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    DrawerOpenClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.mainDrawer.closeDrawer(GravityCompat.START);
    }
}
