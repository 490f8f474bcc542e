/*
 * Replaces the current screen with the bed search screen inside the R.id.miscamasroot container
 * when the attached view is clicked.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

/**
 * Switch screen to the bed search
 */
class MyBedsListener implements View.OnClickListener {
	final BedsFragment parentFragment;

	MyBedsListener(BedsFragment aThis) {
		parentFragment = aThis;
	}

	public void onClick(View v) {
		parentFragment.host.openFragment(BedSearchFragment.class.getName(),
				BedSearchFragment.FRAGMENT_TAG, true, R.id.miscamasroot);
	}
}
