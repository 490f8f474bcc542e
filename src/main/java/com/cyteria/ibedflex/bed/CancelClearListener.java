/*
 * Dialog button for EditBedFragment that closes the dialog, replaces the activity's imattList with
 * a new empty list and then selects navigation item 1.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

import java.util.ArrayList;

class CancelClearListener implements DialogInterface.OnClickListener {

    final EditBedFragment fragment;

    CancelClearListener(EditBedFragment editbedfragment) {
        fragment = editbedfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        fragment.activity.imattList = new ArrayList<>();
        fragment.activity.selectNavItem(1);
    }
}
