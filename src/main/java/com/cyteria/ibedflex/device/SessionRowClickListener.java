/*
 * Handles a tap on a session row's first area: it records the row position as the selected session
 * in the shared ResumenSimpleViewModel, then triggers the activity's back navigation to leave the
 * report screen.
 */
package com.cyteria.ibedflex.device;

import android.view.View;

class SessionRowClickListener implements View.OnClickListener {
    final ReportFragment.SessionAdapter adapter;
    final int position;

    SessionRowClickListener(ReportFragment.SessionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Nothing happens when getActivity().getSupportFragmentManager() returns null.
        if (adapter.fragment.getActivity().getSupportFragmentManager() != null) {
            adapter.fragment.summaryViewModel.selectSession(position);
            adapter.fragment.getActivity().onBackPressed();
        }
    }
}
