/*
 * Click handler that shows a confirmation dialog with accept and cancel buttons. Each button
 * handler is given this listener. Unlike the other dialogs here it does not call
 * setCancelable(false), so back can close it without either handler running.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

class LogoutClickListener implements View.OnClickListener
{
    final SettingsFragment screen;

    LogoutClickListener(SettingsFragment screen)
    {
        this.screen=screen;
    }

    @Override
    public void onClick(View view)
    {
        // custom dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(screen.activity, R.style.DialogCustomTheme);
        alertDialog.setTitle(R.string.atencion);
        alertDialog.setMessage(R.string.esta_seguro_cerrar_sesion);
        alertDialog.setIcon(R.drawable.icono_120);
        alertDialog.setPositiveButton(R.string.aceptar, new HideProgressDialogListener(this));
        alertDialog.setNegativeButton(R.string.cancelar, new CancelOnlyListener(this));
        alertDialog.create().show();
    }
}
