/*
 * Handles a tap on a session row's second area exactly as the first area does: it marks the row
 * position as selected in ResumenSimpleViewModel, then triggers the activity's back navigation.
 */
package com.cyteria.ibedflex.device;

import android.view.View;

class SessionRowSecondClickListener implements View.OnClickListener {
    final ReportFragment.SessionAdapter adapter;
    final int position;

    SessionRowSecondClickListener(ReportFragment.SessionAdapter adapter, int position) {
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
