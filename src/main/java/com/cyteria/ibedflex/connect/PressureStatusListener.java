/*
 * Checks the tube pressures the cuff reports during SettingsFragment2's automatic regulation. It
 * acts only while autoStart is set and clears that flag at once, so it handles a single status for
 * each setting of the flag. Tubes outside 5 to 14 get a target of 10, and applyPressures is sent
 * again, up to three times as counted by tickCount. Otherwise the twelve readings, padded with
 * zeros for dual-band beds, go to showRegulationResult on the UI thread.
 */
package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;

import java.util.ArrayList;
import java.util.List;

class PressureStatusListener implements CuffDevice.StatusListener {
    final SettingsFragment2 fragment;

    PressureStatusListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override public void onStatus(CuffStatus status) {

        List<PressureValue> pressureValues = status.getPressures();
        status.getPresenceValves();
        status.getLastSessionStatus();
        status.getMovementValves();
        int activeTubes;
        if (fragment.autoStart) {
            fragment.autoStart = false;

            fragment.pressureList = new ArrayList<>();
            int i;
            boolean adjustment = false;
            // pressureValues must hold at least activeTubes entries, or get throws.
            if (fragment.dualBand) activeTubes = 6;
            else activeTubes = 12;
            for (i = 0; i < activeTubes; i++) {
                // Example: readings 4, 10 and 15 give targets 10, 0 and 10, and the first and last
                // set adjustment. The bounds are inclusive, so 5 and 14 both count as in range.
                if (pressureValues.get(i).getValue() < 5 || pressureValues.get(i).getValue() > 14) {
                    fragment.pressureList.add(10);
                    adjustment = true;
                } else {
                    fragment.pressureList.add(0);
                }
            }

            // Once tickCount reaches 3, the result is shown even if a tube is still out of range;
            // adjustment then stays true.
            if (adjustment && fragment.tickCount < 3) { //Cycles of attempts to regulate the pressures
                try {
                    // Pauses 200 ms on the thread that delivered the status before sending the new
                    // targets.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.tickCount++;
                fragment.applyPressures(fragment.pressureList);

            } else {
                ArrayList<Integer> values = new ArrayList<>();

                if (fragment.dualBand) {
                    //Add the 6 pressure values from sensors
                    for (int j = 0; j < 6; j++) {
                        values.add(pressureValues.get(j).getValue());
                    }

                    //Add zeros for unused sensors
                    for (int j = 0; j < 6; j++) {
                        values.add(0);
                    }

                } else {
                    for (int j = 0; j < 12; j++) {
                        values.add(pressureValues.get(j).getValue());
                    }
                }

                ArrayList<Integer> temp = new ArrayList<>(values);

                try {
                    // adjustment is passed as success and ShowRegulationRunnable negates it, so
                    // showRegulationResult gets true only when every tube was in range.
                    fragment.getActivity().runOnUiThread(new ShowRegulationRunnable(this, adjustment, temp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
