/*
 * Turns one cuff status into a test report for the connected bed. It runs only when
 * ConnectCompleteListener has set connected, and it clears that flag, so each successful read
 * yields at most one report. The bed's address, with colons removed and letters upper-cased,
 * selects its reference pressures from testResultsByMac. A reading plus tolerance below its
 * reference marks a failure. The report holds the versions, a timestamp, tipo "X" on failure or
 * "E" on a pass, and twelve tube values, and it goes with the failure flag to ReloadTask on the UI
 * thread.
 */
package com.cyteria.ibedflex.connect;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;
import app.device.protocol.PressureValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class TestResultListener implements CuffDevice.StatusListener {
    final SettingsFragment2 fragment;

    TestResultListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override public void onStatus(CuffStatus status) {
        List<PressureValue> pressureValues = status.getPressures();
        status.getPresenceValves();
        status.getLastSessionStatus();
        status.getMovementValves();
        int activeTubes;
        if (fragment.connected) {
            fragment.connected = false;
            ArrayList<PressureValue> refValues = new ArrayList<>();
            // Map keys must already be in the colon-free upper-case form. Without a match
            // refValues stays empty, so the first tube, and the bed, always fails.
            for (Map.Entry<String, ArrayList<PressureValue>> entry : fragment.testResultsByMac.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                if (String.valueOf(entry.getKey())
                        .equals(fragment.device.getAddress().replace(":", "").toUpperCase())) {
                    refValues = entry.getValue();
                    break;
                }
            }
            // Dual-band beds use 6 tubes, others 12. The readings must hold at least that many
            // entries; a tube with no reference value counts as failed. This loop runs outside the
            // try below.
            if (fragment.dualBand) activeTubes = 6;
            else activeTubes = 12;
            // failure is never reset inside the loop, so one failing tube fails the whole bed.
            boolean failure = false;
            for (int i = 0; i < activeTubes; i++) {
                // Example with tolerance 2: a reading of 8 against a reference of 11 gives 10,
                // which is below 11, so it fails. A reading of 9 gives 11, which is equal and
                // passes.
                if (i >= refValues.size() || pressureValues.get(i).getValue() + fragment.tolerance
                        < refValues.get(i).getValue()) {
                    failure = true;
                }
            }
            try {
                // Get the date and time as a string
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(Calendar.getInstance().getTime());

                // Build the test report
                JSONObject newTestReportObject = new JSONObject();
                // Same colon-free upper-case form as the map lookup above.
                newTestReportObject.put("mac", fragment.device.getAddress().replace(":", "").toUpperCase());
                newTestReportObject.put("version_pic", fragment.versionPic);
                newTestReportObject.put("version_ble", fragment.versionBle);
                newTestReportObject.put("version_valv", fragment.versionValv);
                newTestReportObject.put("descripcion", "-");
                newTestReportObject.put("fecha", date);
                if (failure) {
                    newTestReportObject.put("tipo", "X");
                } else {
                    newTestReportObject.put("tipo", "E");
                }
                // Dual-band reports still carry twelve tubes: the six readings, then "0" for tubo7
                // to tubo12, which matches the zero padding in PressureStatusListener. Values are
                // sent as strings.
                if (fragment.dualBand) {
                    newTestReportObject.put("tubo1", "" + pressureValues.get(0).getValue());
                    newTestReportObject.put("tubo2", "" + pressureValues.get(1).getValue());
                    newTestReportObject.put("tubo3", "" + pressureValues.get(2).getValue());
                    newTestReportObject.put("tubo4", "" + pressureValues.get(3).getValue());
                    newTestReportObject.put("tubo5", "" + pressureValues.get(4).getValue());
                    newTestReportObject.put("tubo6", "" + pressureValues.get(5).getValue());
                    newTestReportObject.put("tubo7", "0");
                    newTestReportObject.put("tubo8", "0");
                    newTestReportObject.put("tubo9", "0");
                    newTestReportObject.put("tubo10", "0");
                    newTestReportObject.put("tubo11", "0");
                    newTestReportObject.put("tubo12", "0");
                } else {
                    // Here twelve readings are required. With fewer, get throws and the catch
                    // below drops the report.
                    newTestReportObject.put("tubo1", "" + pressureValues.get(0).getValue());
                    newTestReportObject.put("tubo2", "" + pressureValues.get(1).getValue());
                    newTestReportObject.put("tubo3", "" + pressureValues.get(2).getValue());
                    newTestReportObject.put("tubo4", "" + pressureValues.get(3).getValue());
                    newTestReportObject.put("tubo5", "" + pressureValues.get(4).getValue());
                    newTestReportObject.put("tubo6", "" + pressureValues.get(5).getValue());
                    newTestReportObject.put("tubo7", "" + pressureValues.get(6).getValue());
                    newTestReportObject.put("tubo8", "" + pressureValues.get(7).getValue());
                    newTestReportObject.put("tubo9", "" + pressureValues.get(8).getValue());
                    newTestReportObject.put("tubo10", "" + pressureValues.get(9).getValue());
                    newTestReportObject.put("tubo11", "" + pressureValues.get(10).getValue());
                    newTestReportObject.put("tubo12", "" + pressureValues.get(11).getValue());
                }
                // If the fragment is detached, getActivity returns null and the exception is
                // caught. The report is lost, and since connected is already false it is not built
                // again.
                fragment.getActivity().runOnUiThread(new ReloadTask(this, failure, newTestReportObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
