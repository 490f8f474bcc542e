/*
 * UI-thread task from TubeDataCallback; it passes the built test JSON to insertTestRecord with
 * false as the flag.
 */
package com.cyteria.ibedflex.connect;

import org.json.JSONObject;

class PostJsonRunnable implements Runnable {
    final TubeDataCallback outer;
    final JSONObject json;

    PostJsonRunnable(TubeDataCallback outer, JSONObject json) {
        this.outer = outer;
        this.json = json;
    }

    public void run() {
        outer.owner.insertTestRecord(json, false);
    }
}
