/*
 * Row delete-button listener that asks for confirmation before a profile is deleted. A click
 * builds a themed AlertDialog on the list fragment's activity. Its positive button goes to
 * DeleteConfirmListener, which calls ProfileListFragment.deleteProfile, and its negative button
 * goes to CancelConfirmListener, which just dismisses the dialog.
 */
package com.cyteria.ibedflex.profile;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.Profile;

class DeleteClickListener implements View.OnClickListener {

    final ProfileListFragment.ProfileAdapter adapter;
    final Profile profile;
    DeleteClickListener(ProfileListFragment.ProfileAdapter adapter, Profile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.getFragment().activity, R.style.DialogCustomTheme);
        builder.setTitle(R.string.borrar_perfil);
        builder.setMessage(R.string.esta_seguro_borrar_perfil);
        // The confirm listener receives this object rather than the profile, and reaches both the
        // adapter and the profile through its fields.
        builder.setPositiveButton(R.string.aceptar, new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.cancelar, new CancelConfirmListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
