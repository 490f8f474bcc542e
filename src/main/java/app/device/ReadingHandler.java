/*
 * Receives decoded ProfileReport readings and updates the shared CuffDevice: complete readings
 * become lastReading, and every reading goes on to readingListener.
 */
package app.device;

import app.device.protocol.ProfileReport;
import app.device.protocol.ReadingCodec;

class ReadingHandler extends ReadingCodec {
    final CuffDevice device;

    ReadingHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onReadingDecoded(ProfileReport reading) {
        // Only keep readings in which every pressure value is present.
        boolean ok = true;
        for (int i = 0; i < reading.getPressureValues().size(); i++) {
            // One null anywhere is enough; for example, values [10, null, 12] stop the scan at
            // index 1.
            if (reading.getPressureValues().get(i) == null) {
                ok = false;
                break;
            }
        }

        // An incomplete reading still reaches readingListener but never replaces lastReading. An
        // empty value list counts as complete.
        if (ok) {
            this.device.lastReading = reading;
        }
        // The listener runs after lastReading is updated, so during the call lastReading already
        // holds this reading when it is complete.
        if (this.device.readingListener != null) {
            this.device.readingListener.onReading(reading);
        }
    }
}
