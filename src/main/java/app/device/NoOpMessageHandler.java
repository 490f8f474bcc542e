package app.device;

import ble.device.StringCodec;

class NoOpMessageHandler extends StringCodec {
    final CuffDevice device;

    NoOpMessageHandler(CuffDevice device) {
        this.device = device;
    }

    /**
     * Messages read through this codec are ignored.
     */
    @Override
    public void onValueRead(String message) {

    }
}
