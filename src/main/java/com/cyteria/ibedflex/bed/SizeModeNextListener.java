/*
 * Click handler for NewBedFragment's next step: it checks the two selection flags, then the width
 * and mode pair, and only then opens the following screen through the host activity.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

/**
 * Go to the next screen if the size and mode selections are valid.
 */
class SizeModeNextListener implements View.OnClickListener {
	final NewBedFragment fragment;

	SizeModeNextListener(NewBedFragment aThis) {
		fragment = aThis;
	}

	@Override
	public void onClick(View v) {
		// The size and mode listeners set both flags, and each flag blocks this step until it is
		// set.
		if (!fragment.sizeSelected) {
			// Both missing flags give the same datos_obligatorios alert, so the message does not
			// say which selection is missing.
			AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, fragment.getActivity());
			return;
		}

		if (!fragment.modeSelected) {
			AppUtils.showAlert(R.string.atencion, R.string.datos_obligatorios, fragment.getActivity());
			return;
		}

		// A width of 90 allows only mode F1.
		if (fragment.activity.mattressWidth.equals("90") && !fragment.activity.bedMode.equals("F1")) {
			AppUtils.showAlert(R.string.aviso, R.string.error_90, fragment.getActivity());
			return;
		}

		// F2o3 goes through the side-selection screen first. F1 and F4 go straight to
		// NewBedDetailsFragment.
		if (fragment.activity.bedMode.equals("F2o3")) {
			// Any mode other than "F2o3", including an unrecognised one, takes the else branch.
			fragment.activity.openFragment(BedSideFragment.class.getName(), "SeleccionLechoFragment", true, R.id.medida_nueva_cama);
		} else {
			fragment.activity.openFragment(NewBedDetailsFragment.class.getName(), "NuevaCamaFragment", true, R.id.medida_nueva_cama);
		}

	}

}
