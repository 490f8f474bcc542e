/*
 * Turns each hex status value into device state. It yields either the tube layout, which goes to
 * the tube layout listener when it changes, or a formatted date string stored in serialNumber.
 * Null values, failed hex decodes and values shorter than four bytes are ignored.
 */
package app.device;

import ble.device.HexStringCodec;
import b.a.a.codec.ByteUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class StatusMessageHandler extends HexStringCodec {
    final CuffDevice device;

    StatusMessageHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onValueRead(String hexValue) {
        if (hexValue != null) {
            byte[] data = ByteUtils.fromHex(hexValue);
            if (data != null && data.length >= 4) {
                // Two zero bytes at index 2 and 3 carry the tube layout; otherwise a 4-byte value is an epoch time in seconds.
                if (data[2] == 0x00 && data[3] == 0x00) {
                    CuffDevice.TubeLayout tubeLayout = null;
                    // Any byte other than 1 means one 12-tube side: 00 00 00 00 gives
                    // ONE_12_TUBE_SIDE, 00 01 00 00 gives TWO_6_TUBE_SIDES.
                    if (data[1] != 1) {
                        tubeLayout = CuffDevice.TubeLayout.ONE_12_TUBE_SIDE;
                    } else {
                        tubeLayout = CuffDevice.TubeLayout.TWO_6_TUBE_SIDES;
                    }
                    // Stored when it changed, and reported then if a listener is set.
                    if (tubeLayout != device.tubeLayout) {
                        this.device.tubeLayout = tubeLayout;
                        if (device.tubeLayoutListener != null) {
                            device.tubeLayoutListener.onTubeLayout(device.tubeLayout);
                        }
                    }
                } else if (data.length == 4) {
                    // The current time is the fallback if the conversion throws, so a date string
                    // is still stored.
                    Date dt = new Date();
                    try {
                        long epochTime = ByteUtils.bytesToLong(data);
                        // Seconds times 1000 gives the milliseconds Date expects: 60 becomes
                        // 60000, one minute after the epoch.
                        dt = new Date(epochTime * 1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Short date and long time style in the default locale and zone, so the stored
                    // text depends on device settings.
                    DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.LONG, Locale.getDefault());
                    df.setTimeZone(TimeZone.getDefault());
                    String newString = df.format(dt);
                    this.device.serialNumber = newString;
                }
            }
        }
    }
}
