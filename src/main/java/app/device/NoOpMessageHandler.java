/*
 * Ignores every value passed to onValueRead; nothing is stored or forwarded.
 */
package app.device;

import ble.device.HexStringCodec;

class NoOpMessageHandler extends HexStringCodec {
    final CuffDevice device;

    NoOpMessageHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onValueRead(String message) {

    }
}
