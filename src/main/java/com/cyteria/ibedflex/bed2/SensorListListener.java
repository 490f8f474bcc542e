/*
 * Runs the calibration measurement from status reports in two phases. First, three reports while
 * not measuring record the pressures as beforeReadings and prompt the user to lie down. After the
 * user confirms, each report updates afterReadings and counts the occupied presence valves on the
 * selected side. Five reports with at least two occupied zones show the results, while ten reports
 * without reaching that show a no-presence notice.
 */
package com.cyteria.ibedflex.bed2;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;

import java.util.List;

class SensorListListener implements CuffDevice.StatusListener {

    final PhysicalCalibrationFragment owner;

    SensorListListener(PhysicalCalibrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onStatus(CuffStatus cuffStatus) {
        List<PressureValue> pressures = cuffStatus.getPressures();
        List<Boolean> presenceValves = cuffStatus.getPresenceValves();
        cuffStatus.getLastSessionStatus();
        cuffStatus.getMovementValves();

        // The first branch needs both conditions; once measuring is set or statusCount is 3 or
        // more, reports go to the second branch.
        if(!this.owner.measuring && this.owner.statusCount < 3) {
            ++this.owner.statusCount;
            if(this.owner.statusCount != 3) {
                return;
            }

            this.owner.statusCount = 0;
            this.owner.measuring = true;
            this.owner.beforeReadings = pressures;
            this.owner.activity.runOnUiThread(new LieDownPromptTask(this));
        } else {
            // Readings are ignored until the user has confirmed lying down.
            if(!this.owner.lyingDown) {
                return;
            }

            // statusCount stops rising at 10, so while finished is false each later report posts
            // NoPresenceTask again; after five occupied reports, every further report is dropped.
            if(this.owner.occupiedCount >= 5 || this.owner.statusCount >= 10) {
                if(this.owner.statusCount == 10 && !this.owner.finished) {
                    this.owner.activity.runOnUiThread(new NoPresenceTask(this));
                }

                return;
            }

            ++this.owner.statusCount;
            this.owner.afterReadings = pressures;

            // Occupied zones on the selected side: the first six belong to the left, the rest to the right
            int count;
            // Side names must match exactly; an unknown side counts zero occupied zones, so that
            // measurement never reaches results here. The left and right cases assume at least six
            // valves.
            if(this.owner.activity.selectedSide.equals("ambos")) {
                count = 0;
                for(int i = 0; i < presenceValves.size(); ++i) {
                    count += presenceValves.get(i).booleanValue()?1:0;
                }
            } else if(this.owner.activity.selectedSide.equals("izquierdo")) {
                count = 0;
                for(int i = 0; i < 6; ++i) {
                    count += presenceValves.get(i).booleanValue()?1:0;
                }
            } else if(this.owner.activity.selectedSide.equals("derecho")) {
                count = 0;
                for(int i = 6; i < presenceValves.size(); ++i) {
                    count += presenceValves.get(i).booleanValue()?1:0;
                }
            } else {
                count = 0;
            }

            if(count < 2) {
                return;
            }

            ++this.owner.occupiedCount;
            if(this.owner.occupiedCount != 5) {
                return;
            }

            this.owner.activity.runOnUiThread(new ShowResultsTask(this));
        }

    }
}
