/*
 * Moves a NewProfileFragment on to its next step when the bound view is clicked.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class SubmitClick implements android.view.View.OnClickListener
{

    final NewProfileFragment owner;

    SubmitClick(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // All validation and navigation happen in proceedToNext, and this listener adds none of
        // its own.
        owner.proceedToNext();
    }
}
