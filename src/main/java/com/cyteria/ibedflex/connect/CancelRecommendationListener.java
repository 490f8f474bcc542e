/*
 * Negative-button handler for the recommendation dialog. It passes false to the activity's
 * setNaFlag and cancels the dialog without restarting the connection.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

class CancelRecommendationListener implements DialogInterface.OnClickListener {
    final ShowRecommendationClickListener listener;

    CancelRecommendationListener(ShowRecommendationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.activity.setNaFlag(false);
        dialog.cancel();
    }
}
