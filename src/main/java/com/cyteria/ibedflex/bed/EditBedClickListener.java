/*
 * Opens the bed editing screen for a list row's bed, but only when the row's image view carries
 * the tag "1". Before opening it, the bed's MAC address and the bed itself are copied into fields
 * on the fragment and the host activity, which EditBedFragment reads as deviceName and
 * alternateImatt.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;
import android.widget.ImageView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.Imatt;

/**
 * Abre la edicion de la cama seleccionada
 */
class EditBedClickListener implements View.OnClickListener {
	final BedsFragment.ImattAdapter holder;
	final ImageView bedImageView;
	final Imatt bed;

	EditBedClickListener(BedsFragment.ImattAdapter aThis, ImageView aBedImageView, Imatt aBed) {
		holder = aThis;
		bedImageView = aBedImageView;
		bed = aBed;
	}

	public void onClick(View v) {
		// solo si la imagen tiene la etiqueta "1"
		if (!bedImageView.getTag().toString().equals("1")) {
			return; //do nothing
		}

		holder.fragment.bedId = bed.getMacAddress();
		holder.fragment.host.deviceName = holder.fragment.bedId;
		holder.fragment.host.alternateImatt = bed;
		// The shared fields are set first because the opened fragment reads them in onCreateView.
		holder.fragment.host.openFragment(EditBedFragment.class.getName(), "EditarCamaFragment", true, R.id.miscamasroot);
	}
}
