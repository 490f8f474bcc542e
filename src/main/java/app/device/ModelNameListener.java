/*
 * Receives text decoded by StringSink and writes it onto the shared CuffDevice, replacing any
 * earlier model name.
 */
package app.device;

import ble.device.StringSink;

class ModelNameListener extends StringSink {
    final CuffDevice device;

    ModelNameListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onTextRead(String modelName) {
        // The text read is stored unchanged as the model name.
        this.device.modelName = modelName;
    }
}
