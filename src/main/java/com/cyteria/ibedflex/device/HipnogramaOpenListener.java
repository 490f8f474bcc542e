/*
 * Click handler that, unless the activity has navigation locked, puts a new HipnogramaFragment on
 * top of R.id.container and records the transaction on the back stack so that Back removes it.
 */
package com.cyteria.ibedflex.device;

import android.support.v4.app.Fragment;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

class HipnogramaOpenListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    HipnogramaOpenListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.activity.navigationLocked) {
            // Locked navigation ignores the tap entirely.
            return;
        }

        // Skipped when getActivity().getSupportFragmentManager() returns null; every click creates a new HipnogramaFragment for
        // R.id.container, with no check for one already shown.
        if (fragment.getActivity().getSupportFragmentManager() != null) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            // Using add rather than replace keeps the summary fragment's view underneath in the
            // container.
            fragmentTransaction.add(R.id.container, Fragment.instantiate(fragment.getContext(), HipnogramaFragment.class.getName()));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
