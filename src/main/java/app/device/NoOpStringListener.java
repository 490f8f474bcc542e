/*
 * A StringSink whose onTextRead drops each text it gets, changing no state.
 */
package app.device;

import ble.device.StringSink;

class NoOpStringListener extends StringSink {
    final CuffDevice device;

    NoOpStringListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onTextRead(String text) {

    }
}
