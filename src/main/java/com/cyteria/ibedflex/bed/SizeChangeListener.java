/*
 * Records the mattress width chosen in NewBedFragment's size group. It maps the checked button's
 * child position to a width string in the host activity's mattressWidth and sets the fragment's
 * sizeSelected flag.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Determinar el tamaño de la cama
 */
class SizeChangeListener implements RadioGroup.OnCheckedChangeListener {
	final NewBedFragment fragment;

	SizeChangeListener(NewBedFragment aThis) {
		fragment = aThis;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View rb = fragment.sizeGroup.findViewById(checkedId);
		int idx = fragment.sizeGroup.indexOfChild(rb);
		// The mapping depends on the layout's child order. Position 0 is "90", and each following
		// position is the next width, up to position 8 for "220", counting the hidden 140 and 160
		// buttons. An index outside 0 to 8, such as -1 when the view is not found, leaves both
		// fields unchanged.
		switch (idx) {
			case 0:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "90";
				break;
			case 1:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "120";
				break;
			case 2:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "135";
				break;
			case 3:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "140";
				break;
			case 4:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "150";
				break;
			case 5:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "160";
				break;
			case 6:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "180";
				break;
			case 7:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "200";
				break;
			case 8:
				fragment.sizeSelected = true;
				fragment.activity.mattressWidth = "220";
				break;
		}
	}
}
