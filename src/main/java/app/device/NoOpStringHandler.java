/*
 * Takes each value passed to onValueRead and drops it, changing no device state.
 */
package app.device;

import ble.device.HexStringCodec;

class NoOpStringHandler extends HexStringCodec {
    final CuffDevice device;

    NoOpStringHandler(CuffDevice device) {
        this.device = device;
    }

    @Override
    public void onValueRead(String s) {

    }
}
