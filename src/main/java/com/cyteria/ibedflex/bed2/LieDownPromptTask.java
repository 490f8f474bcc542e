/*
 * Runnable that, when run, closes the activity's progress indicator if one is showing and then
 * asks the owning screen to show the lie-down dialog. It reaches both through
 * SensorListListener.owner.
 */
package com.cyteria.ibedflex.bed2;

class LieDownPromptTask implements Runnable {

    final SensorListListener owner;

    LieDownPromptTask(SensorListListener listListener) {
        this.owner = listListener;
    }

    @Override
    public void run() {
        if(this.owner.owner.activity.isProgressShowing()) {
            this.owner.owner.activity.showProgress(false, null);
        }

        // Any visible progress indicator is cleared before the lie-down dialog opens.
        this.owner.owner.showLieDownDialog();
    }

}
