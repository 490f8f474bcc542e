/*
 * Runnable that marks the owning screen finished, closes any visible progress indicator and then
 * shows the no-presence dialog. All three steps go through the SensorListListener it was built
 * with.
 */
package com.cyteria.ibedflex.bed2;

class NoPresenceTask implements Runnable {

    final SensorListListener owner;

    NoPresenceTask(SensorListListener listListener) {
        this.owner = listListener;
    }

    @Override
    public void run() {
        // finished is set first, so SensorListListener does not post this task again.
        this.owner.owner.finished = true;
        if(this.owner.owner.activity.isProgressShowing()) {
            this.owner.owner.activity.showProgress(false, null);
        }

        this.owner.owner.showNoPresenceDialog();
    }

}
