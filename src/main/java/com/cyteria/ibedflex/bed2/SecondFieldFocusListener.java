/*
 * Recomputes BMI when focus leaves a NewProfileFragment input while its weight field holds text.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class SecondFieldFocusListener implements android.view.View.OnFocusChangeListener
{

    final NewProfileFragment owner;

    SecondFieldFocusListener(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Whitespace-only weight counts as empty, so computeBmi is skipped then.
        if(!hasFocus && !owner.weightField.getText().toString().trim().equals(""))
            owner.computeBmi();
    }
}
