/*
 * Runnable that calls showResults on the screen reached through its SensorListListener's owner. It
 * reads and changes no state of its own.
 */
package com.cyteria.ibedflex.bed2;

class ShowResultsTask implements Runnable {

    final SensorListListener owner;

    ShowResultsTask(SensorListListener listListener) {
        this.owner = listListener;
    }

    @Override
    public void run() {
        // Posted after five occupied readings; shows the results.
        this.owner.owner.showResults();
    }

}
