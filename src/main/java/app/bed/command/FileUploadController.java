/*
 * Runs a file upload as a GATT task. createActions queues indication setup on the cuff data
 * characteristic, then notification setup on the software revision characteristic of the device
 * info service. Last it queues a FileUploadCommand built from the file and the device settings.
 * The command's adapter stores the final UploadStatus in uploadResult, which compute returns; it
 * stays null if no final status was reported.
 */
package app.bed.command;

import android.app.Activity;
import b.a.a.gatt.BleAction;
import b.a.a.gatt.EnableIndicationsAction;
import b.a.a.gatt.EnableNotificationsAction;
import b.a.a.gatt.ResultGattTask;
import ble.device.BleDevice;
import app.device.CuffDevice;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUploadController extends ResultGattTask {

    /**
     * Passed to the upload command, which checks the firmware version when it builds the upload
     * header.
     */
    private final CuffDevice settings;

    private File file;

    /**
     * Filled in by FileUploadAdapter with the status from the command's final callback.
     */
    FileUploadCommand.UploadStatus uploadResult;

    public FileUploadController(Activity activity, File file, CuffDevice settings) {
        super(activity);
        this.file = file;
        this.settings = settings;
    }

    @Override
    public Object compute() {
        return uploadResult;
    }

    @Override
    public List<BleAction> createActions(BleDevice device) {
        List<BleAction> actions = new ArrayList<>();
        actions.add(new EnableIndicationsAction(device, CuffDevice.SERVICE_CUFF_DATA, CuffDevice.CHARACTERISTIC_CUFF_DATA));
        actions.add(new EnableNotificationsAction(device, CuffDevice.SERVICE_DEVICE_INFO, CuffDevice.CHARACTERISTIC_SOFTWARE_REVISION));
        FileUploadCommand fileUploadCommand = new FileUploadCommand(device, file, settings);
        fileUploadCommand.setListener(new FileUploadAdapter(this));
        actions.add(fileUploadCommand);
        return actions;
    }
}
