/*
 * Closes the bed delete-confirmation dialog when its cancel button is pressed, without deleting
 * the bed.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteClickListener clickListener;

	DeleteCancelListener(DeleteClickListener aThis) {
		clickListener = aThis;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
