package com.cyteria.ibedflex.bed2;

class RetryConnectTask implements Runnable {

    final SensorListListener owner;

    RetryConnectTask(SensorListListener listListener) {
        this.owner = listListener;
    }

    @Override
    public void run() {
        // Posted after five occupied readings; shows the results.
        this.owner.owner.showResults();
    }

}
