/*
 * Maps the bed-side radio selection in BluetoothConnectFragment onto shared state. The checked
 * button's position in radio_lecho, not its id, picks left, right or both. Each case marks a side
 * as chosen, stores the side word on the activity and swaps the lecho_sesiones image, while other
 * positions change nothing.
 */
package com.cyteria.ibedflex.connect;

import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class SideCheckListener
    implements RadioGroup.OnCheckedChangeListener
{
    final BluetoothConnectFragment owner;

    SideCheckListener( BluetoothConnectFragment fragment )
    {
        super();
        owner = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId){
        // Because the position decides, reordering the buttons in the layout changes which side
        // each one selects; a checkedId of -1 from a cleared group finds no view, gives index -1
        // and lands in default.
        switch(this.owner.radio_lecho.indexOfChild( this.owner.radio_lecho.findViewById( checkedId ) )) {
            case 0: // Lado izquierdo
                this.owner.sideChosen = true;
                // selectedSide holds the side as the Spanish word that matches the selected button.
                this.owner.activity.selectedSide = "izquierdo";
                this.owner.lecho_sesiones.setImageResource( R.drawable.lecho_select_left );
                break;
            case 1: // Lado derecho
                this.owner.sideChosen = true;
                this.owner.activity.selectedSide = "derecho";
                this.owner.lecho_sesiones.setImageResource( R.drawable.lecho_select_right );
                break;
            case 2: // Ambos lados
                this.owner.sideChosen = true;
                this.owner.activity.selectedSide = "ambos";
                this.owner.lecho_sesiones.setImageResource( R.drawable.ambos_select );
                // For model code "5", the single-bed image replaces the both-sides image, while
                // selectedSide stays "ambos".
                if(this.owner.activity.selectedImatt.getModelCode().equals("5")) {
                    this.owner.lecho_sesiones.setImageResource( R.drawable.cama_simple_selec );
                    return;
                }
                return;
            default:
                return;
        }
    }

}
