/*
 * Lowers the pressure level stored as a string at the selected position of the owning fragment's
 * pressureList by one, then redraws the selected tube and all tube images.
 */
package com.cyteria.ibedflex.bed2;

import android.view.View;

class DecreaseValueListener implements View.OnClickListener {
    final ManualProfileFragment owner;

    DecreaseValueListener(ManualProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int actualValue = Integer.parseInt(owner.pressureList.get(owner.selectedIndex));
        // The floor is 1, so at 1 nothing changes, but updateTubeImages still runs.
        if (actualValue != 1) {
            actualValue = actualValue - 1;
            owner.pressureList.set(owner.selectedIndex, String.valueOf(actualValue));
            // Position 0 is copied into 1 and 2 into 3, so "3" at position 2 becomes "2" at both 2
            // and 3.
            if (owner.selectedIndex == 0 || owner.selectedIndex == 2) {
                owner.pressureList.set((owner.selectedIndex + 1), String.valueOf(actualValue));
            }

            owner.selectedTube = owner.pressureList.get(owner.selectedIndex);
            owner.selectedImage.setImageResource(owner.getTubeDrawable(owner.selectedTube));
        }
        owner.updateTubeImages();
    }
}
