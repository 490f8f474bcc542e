/*
 * Records the mode picked in NewBedFragment's mode group by mapping the checked button's position
 * among the group's children to a mode code. It stores that code in the host activity's bedMode
 * and sets the fragment's modeSelected.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Listener of the mode selection
 */

class ModeChangeListener implements RadioGroup.OnCheckedChangeListener {
	final NewBedFragment fragment;

	ModeChangeListener(NewBedFragment aThis) {
		fragment = aThis;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View rb = fragment.modeGroup.findViewById(checkedId);
		int idx = fragment.modeGroup.indexOfChild(rb);
		// Positions 0, 1 and 2 give "F1", "F2o3" and "F4"; any other index, including -1 when the
		// view is not found, changes nothing.
		switch (idx) {
			case 0:
				fragment.modeSelected = true;
				fragment.activity.bedMode = "F1";
				break;
			case 1:
				fragment.modeSelected = true;
				fragment.activity.bedMode = "F2o3";
				break;
			case 2:
				fragment.modeSelected = true;
				fragment.activity.bedMode = "F4";
				break;
		}
	}
}
