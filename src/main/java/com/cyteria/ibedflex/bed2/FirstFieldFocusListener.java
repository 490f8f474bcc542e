/*
 * Recomputes BMI when focus leaves a NewProfileFragment input while its height field holds text.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class FirstFieldFocusListener
    implements android.view.View.OnFocusChangeListener
{

    final NewProfileFragment owner;

    FirstFieldFocusListener(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Trimming makes whitespace-only height count as empty, so computeBmi is skipped then.
        if(!hasFocus && !owner.heightField.getText().toString().trim().equals(""))
            owner.computeBmi();
    }
}
