/*
 * Starts creating a profile from a ManualProfileFragment. When the activity is editing a profile,
 * the click saves directly with zeroed values. Otherwise it builds a dialog with name, height,
 * feet and weight fields and hands those fields to DialogShowListener. That listener then attaches
 * ProfileSaveClick to check the input and save. Each field clears the shared error text when it is
 * edited, and the unit preference decides whether the feet field is visible.
 */
package com.cyteria.ibedflex.bed2;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class NewProfileClick implements android.view.View.OnClickListener
{

    final ManualProfileFragment owner;

    NewProfileClick(ManualProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // With "SI", no dialog is shown. The profile is saved under editedProfileName with "0" for
        // weight and height, and the second height is kept unchanged.
        if(owner.activity.editingProfile.equals("SI"))
        {
            owner.weight = "0";
            owner.profileHeight1 = "0";
            owner.saveProfile(owner.activity.editedProfileName, owner.profileHeight1, owner.profileHeight2, owner.weight);
            return;
        }
        // The dialog uses the custom dialog theme and the activity as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.DialogCustomTheme);
        builder.setIcon(R.drawable.icono_120);
        LayoutInflater mInflater = owner.getActivity().getLayoutInflater();
        // The parameter is reused to hold the inflated dialog layout, so the clicked view is not
        // used after this point.
        v = mInflater.inflate(R.layout.alert_dialog_manual_perfil, null);
        EditText nameField = (EditText)v.findViewById(R.id.edit_nombre_perfil);
        // Each field gets its own watcher, and all four clear the same error text.
        nameField.addTextChangedListener(new ErrorClearingWatcher(this));
        EditText heightField = (EditText)v.findViewById(R.id.edit_altura);
        heightField.addTextChangedListener(new ErrorClearingWatcher(this));
        EditText heightFeetField = (EditText)v.findViewById(R.id.edit_altura2);
        heightFeetField.addTextChangedListener(new ErrorClearingWatcher(this));
        EditText weightField = (EditText)v.findViewById(R.id.edit_peso);
        weightField.addTextChangedListener(new ErrorClearingWatcher(this));
        // Stored on the fragment so the watchers and ProfileSaveClick can write the error message.
        owner.titleText = (TextView)v.findViewById(R.id.profile_error);
        // The preference defaults to true (metric), so the imperial hints and the feet field
        // appear only when it is explicitly false.
        if(!AppUtils.readBoolean("sistema_metrico", true, owner.getActivity()))
        {
            heightField.setHint(R.string.hint_altura_pies);
            // The feet field shows only in imperial units.
            heightFeetField.setVisibility(View.VISIBLE);
            weightField.setHint(R.string.hint_peso_libras);
        }
        builder.setView(v);
        builder.setTitle(R.string.nuevo_perfil);
        // A null listener still creates the button, and DialogShowListener replaces its click
        // handling after the dialog is shown.
        builder.setPositiveButton(R.string.aceptar, null);
        builder.setNegativeButton(R.string.cancelar, null);
        owner.dialog = builder.create();
        // Arguments are passed as name, weight, height, feet, which is the order the
        // DialogShowListener constructor expects.
        owner.dialog.setOnShowListener(new DialogShowListener(this, nameField, weightField, heightField, heightFeetField));
        owner.dialog.show();
    }
}
