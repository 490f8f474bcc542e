/*
 * Turns one status report from the bed into a test record for SettingsFragment2. It only acts
 * while the fragment's connected flag is set, and it clears that flag first, so each setting of
 * the flag records one report. It marks each tube below 140 in tubePressures and stores a copy of
 * the raw pressures under the normalised bed address in testResultsByMac. It then builds a JSON
 * record of versions, local time, result type and tube readings. The JSON goes to PostJsonRunnable
 * on the UI thread, which passes it to insertTestRecord.
 */
package com.cyteria.ibedflex.connect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;
import org.json.JSONObject;

class TubeDataCallback implements CuffDevice.StatusListener {
    TubeDataCallback(SettingsFragment2 fragment) {
        this.owner = fragment;
    }

    public void onStatus(CuffStatus status) {
        List pressures = status.getPressures();
        status.getPresenceValves();
        status.getLastSessionStatus();
        status.getMovementValves();
        // connected is a one-shot gate: it is cleared before any work, so later reports are
        // ignored until the fragment sets it again, even if this one fails below.
        if(this.owner.connected) {
            this.owner.connected = false;
            boolean hasLowPressure = false;
            // The list is rebuilt on every recorded report, so it holds only the latest result.
            this.owner.tubePressures = new ArrayList();
            // With dualBand only the first 6 pressures are checked, otherwise 12. pressures must
            // hold at least that many entries, or get throws outside the try below and onStatus
            // exits.
            int tubeCount = this.owner.dualBand?6:12;

            for(int i = 0; i < tubeCount; ++i) {
                // Example (dualBand): values 150, 120, 160, 130, 145, 170 give tubePressures [0,
                // 1, 0, 1, 0, 0] and hasLowPressure true; exactly 140 counts as 0.
                if(((PressureValue)pressures.get(i)).getValue() < 140) {
                    this.owner.tubePressures.add(Integer.valueOf(1));
                    hasLowPressure = true;
                } else {
                    this.owner.tubePressures.add(Integer.valueOf(0));
                }
            }

            // A shallow copy: the stored list is new, but it shares the PressureValue objects with
            // the status.
            ArrayList pressuresCopy = new ArrayList(pressures);
            // The key uses the same colon-free, upper-case form as bedMac.
            this.owner.testResultsByMac.put(this.owner.device.getAddress().replace(":", "").toUpperCase(), pressuresCopy);

            try {
                // Local time in the default time zone and locale.
                String date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(Calendar.getInstance().getTime());
                JSONObject json = new JSONObject();
                // Both branches write the same keys. dualBand fills tubo7 to tubo12 with "0"
                // instead of reading entries 6 to 11, which it never needs.
                if(this.owner.dualBand) {
                    json.put("mac", this.owner.device.getAddress().replace(":", "").toUpperCase());
                    json.put("version_pic", this.owner.versionPic);
                    json.put("version_ble", this.owner.versionBle);
                    json.put("version_valv", this.owner.versionValv);
                    json.put("fecha", date);
                    // tipo is "SE" when any checked tube is low, otherwise "S".
                    if(hasLowPressure) {
                        json.put("tipo", "SE");
                        // For the example above, descripcion becomes "[0, 1, 0, 1, 0, 0]", the
                        // text of the list.
                        json.put("descripcion", this.owner.tubePressures.toString());
                    } else {
                        json.put("tipo", "S");
                        json.put("descripcion", "-");
                    }

                    json.put("tubo1", String.valueOf(((PressureValue)pressures.get(0)).getValue()));
                    json.put("tubo2", String.valueOf(((PressureValue)pressures.get(1)).getValue()));
                    json.put("tubo3", String.valueOf(((PressureValue)pressures.get(2)).getValue()));
                    json.put("tubo4", String.valueOf(((PressureValue)pressures.get(3)).getValue()));
                    json.put("tubo5", String.valueOf(((PressureValue)pressures.get(4)).getValue()));
                    json.put("tubo6", String.valueOf(((PressureValue)pressures.get(5)).getValue()));
                    json.put("tubo7", String.valueOf(0));
                    json.put("tubo8", String.valueOf(0));
                    json.put("tubo9", String.valueOf(0));
                    json.put("tubo10", String.valueOf(0));
                    json.put("tubo11", String.valueOf(0));
                    json.put("tubo12", String.valueOf(0));
                } else {
                    json.put("mac", this.owner.device.getAddress().replace(":", "").toUpperCase());
                    json.put("version_pic", this.owner.versionPic);
                    json.put("version_ble", this.owner.versionBle);
                    json.put("version_valv", this.owner.versionValv);
                    // The branch below always overwrites this value, because JSONObject.put
                    // replaces an existing key.
                    json.put("descripcion", "-");
                    json.put("fecha", date);
                    if(hasLowPressure) {
                        json.put("tipo", "SE");
                        json.put("descripcion", this.owner.tubePressures.toString());
                    } else {
                        json.put("tipo", "S");
                        json.put("descripcion", "-");
                    }

                    json.put("tubo1", String.valueOf(((PressureValue)pressures.get(0)).getValue()));
                    json.put("tubo2", String.valueOf(((PressureValue)pressures.get(1)).getValue()));
                    json.put("tubo3", String.valueOf(((PressureValue)pressures.get(2)).getValue()));
                    json.put("tubo4", String.valueOf(((PressureValue)pressures.get(3)).getValue()));
                    json.put("tubo5", String.valueOf(((PressureValue)pressures.get(4)).getValue()));
                    json.put("tubo6", String.valueOf(((PressureValue)pressures.get(5)).getValue()));
                    json.put("tubo7", String.valueOf(((PressureValue)pressures.get(6)).getValue()));
                    json.put("tubo8", String.valueOf(((PressureValue)pressures.get(7)).getValue()));
                    json.put("tubo9", String.valueOf(((PressureValue)pressures.get(8)).getValue()));
                    json.put("tubo10", String.valueOf(((PressureValue)pressures.get(9)).getValue()));
                    json.put("tubo11", String.valueOf(((PressureValue)pressures.get(10)).getValue()));
                    json.put("tubo12", String.valueOf(((PressureValue)pressures.get(11)).getValue()));
                }

                // If the fragment is detached, getActivity() returns null; the
                // NullPointerException is caught below and this report's record is dropped.
                this.owner.getActivity().runOnUiThread(new PostJsonRunnable(this, json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    final SettingsFragment2 owner;
}
