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
        dialogBuilder.c(R.string.atencion);
        dialogBuilder.b(R.string.recomendacion);
        dialogBuilder.a(false);
        dialogBuilder.a(R.drawable.icono_120);
        dialogBuilder.b(R.string.aceptar, new AcceptRecommendationListener(this));
        dialogBuilder.a(R.string.cancelar, new CancelRecommendationListener(this));
        dialogBuilder.a().show();
    }
}
