/*
 * Click handler that loads the fragment's reportViewModel with the full session list, the selected
 * index and whether the selected session's bed is "1". It then replaces R.id.container with a
 * ReportFragment under the back-stack name ReportesFragment. Locked navigation or an empty session
 * list makes the tap do nothing.
 */
package com.cyteria.ibedflex.device;

import android.support.v4.app.Fragment;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ReportOpenListener implements View.OnClickListener {

    final SleepSummaryFragment fragment;

    ReportOpenListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.activity.navigationLocked) {
            return;
        }

        // sessionList must not be null here, and selectedSession must be set because its bed is read
        // below.
        if (fragment.activity.sessionList.size() > 0) {

            fragment.reportViewModel.setSessions(fragment.activity.sessionList);
            fragment.reportViewModel.setSelectedIndex(fragment.selectedIndex);

            // The bed value is compared as a string, so only exactly "1" sets firstBed; any other
            // value, including "01", clears it.
            if (fragment.activity.selectedSession.getBed().equals("1"))
                fragment.reportViewModel.setFirstBed(true);
            else
                fragment.reportViewModel.setFirstBed(false);

            if (fragment.getActivity().getSupportFragmentManager() != null) {
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                // Unlike the add used for the hypnogram, replace removes the summary fragment's
                // view from the container until Back pops the transaction.
                fragmentTransaction.replace(R.id.container, Fragment.instantiate(fragment.getContext(), ReportFragment.class.getName()));
                fragmentTransaction.addToBackStack("ReportesFragment");
                fragmentTransaction.commit();
            }
        }
    }
}
