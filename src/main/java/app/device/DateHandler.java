package app.device;

import app.device.protocol.TimestampCodec;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateHandler extends TimestampCodec {
    final CuffDevice device;

    DateHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onTimestampDecoded(Date value) {
        this.updateDateTime(value);
    }

    public void updateDateTime(Date value) {
        DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.LONG, Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        String newString = df.format(value);

        // The time is stored before timeListener is told, so the device already holds it.
        this.device.timestamp = value;

        // timeListener is optional; without it the time is only stored.
        if(this.device.timeListener != null) {
            this.device.timeListener.onDateTimeChanged(value);
        }
    }
}
