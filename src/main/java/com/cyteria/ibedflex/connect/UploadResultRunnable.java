/*
 * Runnable posted by SendTubeDataDialogListener that forwards the built record to
 * insertTestRecord. Both branches pass the owner's reading flag, so R records send true and Z
 * records send false.
 */
package com.cyteria.ibedflex.connect;

import org.json.JSONObject;

class UploadResultRunnable implements Runnable {
    final SendTubeDataDialogListener owner;
    final JSONObject payload;

    UploadResultRunnable(SendTubeDataDialogListener owner, JSONObject payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (this.owner.reading) {
            this.owner.fragment.insertTestRecord(this.payload, true);
        } else {
            this.owner.fragment.insertTestRecord(this.payload, false);
        }

    }
}
