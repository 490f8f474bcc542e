/*
 * Positive button of the delete confirmation: passes the profile held by the originating
 * DeleteClickListener to the list fragment's deleteProfile, then dismisses the dialog.
 */
package com.cyteria.ibedflex.profile;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener click;
    DeleteConfirmListener(DeleteClickListener click) {
        this.click = click;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.click.adapter.getFragment().deleteProfile(click.profile);
        dialogInterface.dismiss();
    }
}
