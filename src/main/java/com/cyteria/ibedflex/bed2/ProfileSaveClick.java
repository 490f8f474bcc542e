/*
 * Validates and saves the new-profile dialog from its positive button. It copies all four field
 * texts into the ManualProfileFragment, reached through DialogShowListener and NewProfileClick. It
 * saves and closes the dialog only when the required fields are filled, and otherwise shows an
 * error and leaves the dialog open.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

import com.derucci.ngmatt.derucci.R;

class ProfileSaveClick implements android.view.View.OnClickListener
{
    final DialogShowListener owner;

    ProfileSaveClick(DialogShowListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // owner.owner.owner is the ManualProfileFragment. Its fields are overwritten on every
        // press, even when validation then fails.
        owner.owner.owner.profileName = owner.nameField.getText().toString();
        owner.owner.owner.weight = owner.weightField.getText().toString();
        owner.owner.owner.profileHeight1 = owner.heightField.getText().toString();
        owner.owner.owner.profileHeight2 = owner.heightFeetField.getText().toString();
        // Name, weight and height must be non-empty, with no trimming, so spaces count as input.
        // The feet value is required only while the feet field is shown, which happens in imperial
        // mode.
        if(!owner.owner.owner.profileName.equals("") && !owner.owner.owner.weight.equals("") && !owner.owner.owner.profileHeight1.equals("") && (!owner.heightFeetField.isShown() || !owner.owner.owner.profileHeight2.equals("")))
        {
            owner.owner.owner.saveProfile(owner.owner.owner.profileName, owner.owner.owner.profileHeight1, owner.owner.owner.profileHeight2, owner.owner.owner.weight);
            // Dismissing only after a successful save keeps the dialog open for corrections on
            // failure.
            owner.owner.owner.dialog.dismiss();
            return;
        } else
        {
            // Shows the required-data message in the dialog's error text, which the watchers clear
            // on the next edit.
            owner.owner.owner.titleText.setText(owner.owner.owner.activity.getResources().getString(R.string.datos_obligatorios));
            return;
        }
    }
}
