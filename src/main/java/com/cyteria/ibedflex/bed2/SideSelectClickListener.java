/*
 * Click handler for changing the bed side: for bed type "4" it clears the back stack and puts
 * MattressSideFragment into the container under tag "LadoCamaFragment"; any other type shows page
 * 0 of the activity.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class SideSelectClickListener implements View.OnClickListener {

    final ProfileSendFragment owner;

    SideSelectClickListener(ProfileSendFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick( View v ) {
        if ( this.owner.activity.selectedImatt.getBedType().equals( "4" ) ) {
            this.owner.activity.clearBackStack();
            this.owner.activity.replaceFragment( MattressSideFragment.class.getName(), "LadoCamaFragment", false, R.id.container );
        } else this.owner.activity.showPage( 0 );
    }
}
