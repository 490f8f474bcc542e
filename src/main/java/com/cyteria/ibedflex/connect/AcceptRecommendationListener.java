/*
 * Positive-button handler for the recommendation dialog that ShowRecommendationClickListener
 * builds. It closes the dialog, then has the owning SettingsFragment restart its connection.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class AcceptRecommendationListener implements DialogInterface.OnClickListener {
    final ShowRecommendationClickListener listener;

    AcceptRecommendationListener(ShowRecommendationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.listener.fragment.restartConnection();
    }
}
