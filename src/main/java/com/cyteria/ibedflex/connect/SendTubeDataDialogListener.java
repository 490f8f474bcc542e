/*
 * Dialog button handler that turns per-tube results into the JSON record for a test upload. The
 * record holds the device MAC, three firmware versions, a timestamp, a type letter and twelve tubo
 * fields. UploadResultRunnable then passes it to insertTestRecord on the UI thread, together with
 * the reading flag.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

class SendTubeDataDialogListener implements DialogInterface.OnClickListener {
    final SettingsFragment2 fragment;
    final boolean reading;
    /**
     * Must hold at least 6 entries for dual-band devices and 12 otherwise. Each entry is written
     * with String.valueOf.
     */
    final ArrayList tubeValues;

    SendTubeDataDialogListener(SettingsFragment2 fragment, boolean reading, ArrayList tubeValues) {
        this.fragment = fragment;
        this.reading = reading;
        this.tubeValues = tubeValues;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Local device time in the default time zone, formatted down to seconds.
            String date = dateFormat.format(Calendar.getInstance().getTime());
            JSONObject record = new JSONObject();
            // Colons are removed and letters uppercased, so "ab:cd" becomes "ABCD".
            record.put("mac", this.fragment.device.getMacAddress().replace(":", "").toUpperCase());
            record.put("version_pic", this.fragment.versionPic);
            record.put("version_ble", this.fragment.versionBle);
            record.put("version_valv", this.fragment.versionValv);
            record.put("descripcion", "-");
            record.put("fecha", date);
            // R marks a reading and Z any other result. The same flag later selects the
            // insertTestRecord argument.
            record.put("tipo", this.reading ? "R" : "Z");
            // Dual-band records still carry twelve tube fields, with tubes 7 to 12 set to "0", so
            // both branches produce the same twelve keys.
            if (this.fragment.dualBand) {
                record.put("tubo1", String.valueOf(this.tubeValues.get(0)));
                record.put("tubo2", String.valueOf(this.tubeValues.get(1)));
                record.put("tubo3", String.valueOf(this.tubeValues.get(2)));
                record.put("tubo4", String.valueOf(this.tubeValues.get(3)));
                record.put("tubo5", String.valueOf(this.tubeValues.get(4)));
                record.put("tubo6", String.valueOf(this.tubeValues.get(5)));
                record.put("tubo7", "0");
                record.put("tubo8", "0");
                record.put("tubo9", "0");
                record.put("tubo10", "0");
                record.put("tubo11", "0");
                record.put("tubo12", "0");
            } else {
                record.put("tubo1", String.valueOf(this.tubeValues.get(0)));
                record.put("tubo2", String.valueOf(this.tubeValues.get(1)));
                record.put("tubo3", String.valueOf(this.tubeValues.get(2)));
                record.put("tubo4", String.valueOf(this.tubeValues.get(3)));
                record.put("tubo5", String.valueOf(this.tubeValues.get(4)));
                record.put("tubo6", String.valueOf(this.tubeValues.get(5)));
                record.put("tubo7", String.valueOf(this.tubeValues.get(6)));
                record.put("tubo8", String.valueOf(this.tubeValues.get(7)));
                record.put("tubo9", String.valueOf(this.tubeValues.get(8)));
                record.put("tubo10", String.valueOf(this.tubeValues.get(9)));
                record.put("tubo11", String.valueOf(this.tubeValues.get(10)));
                record.put("tubo12", String.valueOf(this.tubeValues.get(11)));
            }

            this.fragment.getActivity().runOnUiThread(new UploadResultRunnable(this, record));
        } catch (Exception e) {
            // A tubeValues list that is too short, or a null device, ends here. The exception is
            // only printed, and no record is sent.
            e.printStackTrace();
        }

    }
}
