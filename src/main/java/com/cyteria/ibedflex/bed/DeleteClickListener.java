/*
 * Handles a bed row's delete control by opening a confirmation dialog. The dialog's accept button
 * is handled by DeleteConfirmListener and its cancel button by DeleteCancelListener, and both are
 * given this listener, so they can reach its bed and the owning fragment.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.Imatt;

/**
 * Confirm the deletion of a bed
 */
class DeleteClickListener implements View.OnClickListener {
	final BedsFragment.ImattAdapter holder;
	final Imatt bed;

	DeleteClickListener(BedsFragment.ImattAdapter aThis, Imatt aBed) {
		holder = aThis;
		bed = aBed;
	}

	public void onClick(View v) {
		// The bed's MAC address is stored on the fragment before the dialog opens, so it stays set
		// even when the user cancels.
		holder.fragment.bedId = bed.getMacAddress();
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(holder.fragment.host, R.style.DialogCustomTheme);
		builder.setTitle(R.string.borrar_cama);
		builder.setMessage(R.string.esta_seguro_borrar_cama);
		builder.setPositiveButton(R.string.aceptar, new DeleteConfirmListener(this));
		builder.setNegativeButton(R.string.cancelar, new DeleteCancelListener(this));
		builder.create().show();
	}
}
