package app.device;

import ble.device.StringSink;

class TextFieldListener extends StringSink {
    final CuffDevice device;

    TextFieldListener(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onTextRead(String hexValue) {
        // The text read is stored unchanged as the model name.
        this.device.modelName = hexValue;
    }
}
