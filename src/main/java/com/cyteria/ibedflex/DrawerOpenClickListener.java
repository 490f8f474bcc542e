package com.cyteria.ibedflex;

import android.view.View;

/**
 * Click handler that forwards a fixed constant to mainDrawer.a.
 */
class DrawerOpenClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    DrawerOpenClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.mainDrawer.closeDrawer(8388611);
    }
}
