/*
 * Handles the delete icon on a session row by showing a confirmation alert with cancel and accept
 * buttons. Both button handlers receive this listener, so the row position captured at bind time
 * reaches them. Accepting leads to the fragment's deleteSession, while cancelling only closes the
 * dialog.
 */
package com.cyteria.ibedflex.device;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

class DeleteSessionClickListener implements View.OnClickListener {
    final ReportFragment.SessionAdapter adapter;
    final int position;

    DeleteSessionClickListener(ReportFragment.SessionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.activity, R.style.DialogCustomTheme);
        builder.setTitle(adapter.fragment.activity.getResources().getString(R.string.aviso));
        builder.setMessage(adapter.fragment.activity.getResources().getString(R.string.seguro_borrar_sesion));
        builder.setNegativeButton(adapter.fragment.getResources().getString(R.string.cancelar), new DismissDialogListener(this));
        builder.setPositiveButton(adapter.fragment.activity.getResources().getString(R.string.aceptar), new ConfirmDeleteListener(this));
        builder.create().show();
    }
}
