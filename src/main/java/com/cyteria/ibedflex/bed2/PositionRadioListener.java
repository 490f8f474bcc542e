/*
 * Turns the sleeping-position radio selection in a NewProfileFragment into a numeric position
 * code.
 */
package com.cyteria.ibedflex.bed2;

import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class PositionRadioListener implements android.widget.RadioGroup.OnCheckedChangeListener
{

    final NewProfileFragment owner;

    PositionRadioListener(NewProfileFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The raw checked id is stored first and then replaced for known ids: abajo or arriba give
        // 1 and lateral gives 0. Any other id, including -1 when the group is cleared, stays as
        // the raw id.
        owner.position = checkedId;
        switch(checkedId)
        {
        case R.id.segmented_fisica_posicion_abajo:
        case R.id.segmented_fisica_posicion_arriba:
            owner.position = 1;
            break;

        case R.id.segmented_fisica_posicion_lateral:
            owner.position = 0;
            break;

        default:
            break;
        }
    }
}
