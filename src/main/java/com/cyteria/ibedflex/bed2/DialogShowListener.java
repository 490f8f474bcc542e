/*
 * Runs when the new-profile dialog appears and keeps the four input fields that ProfileSaveClick
 * later reads through this object.
 */
package com.cyteria.ibedflex.bed2;

import android.content.DialogInterface;
import android.widget.EditText;

class DialogShowListener implements android.content.DialogInterface.OnShowListener
{

    final NewProfileClick owner;
    final EditText nameField;
    final EditText heightField;
    final EditText heightFeetField;
    final EditText weightField;

    /**
     * Callers pass the arguments in the order name, weight, height, feet, and the assignments map
     * them to the fields in that order.
     */
    DialogShowListener(NewProfileClick click, EditText editText, EditText editText1, EditText editText2, EditText editText3)
    {
        owner = click;
        nameField = editText;
        heightField = editText2;
        heightFeetField = editText3;
        weightField = editText1;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // Own handler on the positive button so the dialog only closes once the input is valid
        owner.owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ProfileSaveClick(this));
    }
}
