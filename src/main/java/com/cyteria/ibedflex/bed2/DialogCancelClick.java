/*
 * Handles a button of a dialog owned by a ManualProfileFragment by cancelling the dialog and
 * moving to a different screen of the host activity.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;

import com.derucci.ngmatt.derucci.R;

/**
 * Cancels the dialog, then navigates away based on the activity's cancelToProfileList flag.
 */
class DialogCancelClick implements android.content.DialogInterface.OnClickListener
{

    final ManualProfileFragment owner;

    DialogCancelClick(ManualProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        // Only the exact string "NO" opens ProfileSendFragment in the manual container. Any other
        // value selects navigation item 1. A null flag would throw here.
        if(owner.activity.cancelToProfileList.equals("NO"))
        {
            owner.activity.openFragment(ProfileSendFragment.class.getName(), "OpcionesPerfilFragment", true, R.id.manual);
            return;
        } else
        {
            owner.activity.selectNavItem(1);
            return;
        }
    }
}
