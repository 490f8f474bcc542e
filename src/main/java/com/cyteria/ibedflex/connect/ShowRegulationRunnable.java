/*
 * Carries a regulation outcome to the UI thread. success holds PressureStatusListener's adjustment
 * flag, which is inverted here, so showRegulationResult gets true only when no tube needed
 * adjusting.
 */
package com.cyteria.ibedflex.connect;

import java.util.ArrayList;

class ShowRegulationRunnable implements Runnable {
    final PressureStatusListener owner;
    final boolean success;
    final ArrayList values;

    ShowRegulationRunnable(PressureStatusListener owner, boolean success, ArrayList values) {
        this.owner = owner;
        this.success = success;
        this.values = values;
    }

    @Override public void run() {
        owner.fragment.showRegulationResult(!success, values);
    }
}
