/*
 * Click handler that switches the hosting activity to page index 1 through showPage.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class ModeClickListener implements View.OnClickListener {

    final ProfileSendFragment owner;

    ModeClickListener(ProfileSendFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick( View v) {
        this.owner.activity.showPage( 1 );
    }

}
