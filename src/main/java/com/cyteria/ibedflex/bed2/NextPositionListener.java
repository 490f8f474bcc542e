/*
 * Moves the selection forward among tube positions 0 to 7, skipping the paired positions, then
 * shows the new selected tube's value and refreshes all tube images.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class NextPositionListener implements View.OnClickListener {
    final ManualProfileFragment owner;

    NextPositionListener(ManualProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // At 7 the index stays put but the images are still refreshed. For example, 0 steps to 1
        // and then jumps to 2, and 2 goes to 4.
        if(owner.selectedIndex!=7){
            owner.selectedIndex=owner.selectedIndex+1;
            // Positions 1 and 3 are paired with 0 and 2, so they are skipped
            if(owner.selectedIndex==1||owner.selectedIndex==3){
                owner.selectedIndex=owner.selectedIndex+1;
            }
        }

        owner.selectedTube= owner.pressureList.get(owner.selectedIndex);
        owner.selectedImage.setImageResource(owner.getTubeDrawable(owner.selectedTube));

        owner.updateTubeImages();
    }
}
