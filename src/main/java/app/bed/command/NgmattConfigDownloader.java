/*
 * Sends command 0x07 with no payload and turns the reply data into a ConfigResult: a ConfigState
 * plus an NgmattConfig built from eight bytes. The result goes to the optional listener with
 * COMPLETED.
 */
package app.bed.command;

import ble.device.BleDevice;
import b.a.a.gatt.BleAction;

/**
 * BedCommand for downloading the NGMatt config and its state - whether it was loaded or saved.
 *
 */

class NgmattConfigDownloader extends BedCommand {

    private ConfigListener listener = null;

    private final static byte COMMAND_ID = 0x07;

    public NgmattConfigDownloader(BleDevice device) {
        super(device);
    }

    @Override
    protected SerialCommand buildPacket() {
        return new SerialCommand(COMMAND_ID);
    }

    @Override
    protected BleAction.ActionResult handleResponse(SerialCommand response) {
        ConfigResult result = new ConfigResult(response.getData());

        if (listener != null) {
            listener.onResult(BleAction.ActionResult.COMPLETED, result);
        }

        return BleAction.ActionResult.COMPLETED;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    enum ConfigState {
        SAVED,
        LOADED
    }

    public class ConfigResult {
        private ConfigState configState;
        private NgmattConfig config;

        public ConfigResult(byte[] data) {
            // Data byte 0 picks the enum by ordinal: 0 is SAVED and 1 is LOADED. Any other value,
            // including a negative byte, throws ArrayIndexOutOfBoundsException. Bytes 1 to 8 are
            // read next, so the reply needs at least nine data bytes.
            this.configState = ConfigState.values()[data[0]];
            this.config = new NgmattConfig(data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8]);
        }

        @Override
        public String toString() {
            return "DownloadNGmattConfigResult{" +
                    "configState=" + configState +
                    ", config=" + config +
                    '}';
        }
    }


    interface ConfigListener {
        void onResult(BleAction.ActionResult actionResult, ConfigResult result);
    }

}
