/*
 * Click handler on SettingsFragment that clears NaFlag and shows the recommendation dialog. Its
 * accept button restarts the connection, and its cancel button clears NaFlag again and closes the
 * dialog.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ShowRecommendationClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ShowRecommendationClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.setNaFlag(false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.activity, R.style.DialogCustomTheme);
        dialogBuilder.setTitle(R.string.atencion);
        dialogBuilder.setMessage(R.string.recomendacion);
        // Because the dialog is not cancelable, it closes only through one of its two buttons,
        // each handled by its own listener.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.drawable.icono_120);
        dialogBuilder.setPositiveButton(R.string.aceptar, new AcceptRecommendationListener(this));
        dialogBuilder.setNegativeButton(R.string.cancelar, new CancelRecommendationListener(this));
        dialogBuilder.create().show();
    }
}
