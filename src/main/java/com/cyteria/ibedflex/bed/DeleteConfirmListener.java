/*
 * On the dialog's accept button, asks the fragment behind the originating delete listener to
 * delete that listener's bed, then closes the dialog.
 */
package com.cyteria.ibedflex.bed;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteClickListener clickListener;

	DeleteConfirmListener(DeleteClickListener aThis) {
		clickListener = aThis;
	}

	public void onClick(DialogInterface dialog, int which) {
		clickListener.holder.fragment.deleteImatt(clickListener.bed);
		dialog.dismiss();
	}
}
