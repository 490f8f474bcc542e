/*
 * Clears the profile dialog's error message as soon as the user starts editing any field it
 * watches.
 */
package com.cyteria.ibedflex.bed2;

import android.text.Editable;
import android.text.TextWatcher;

class ErrorClearingWatcher implements TextWatcher
{

    final NewProfileClick owner;

    ErrorClearingWatcher(NewProfileClick click)
    {
        owner = click;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Runs before each change, so a shown validation error disappears on the first keystroke.
        // titleText must already be assigned, which NewProfileClick does before the dialog is
        // shown.
        owner.owner.titleText.setText("");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
