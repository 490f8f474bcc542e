/*
 * Adapts a scan thread's finish event to the scanner's ScanStopListener by calling onStopped when
 * onFinished fires.
 */
package ble.device;

class ScanCompleteCallback implements ScanThread.ScanFinishListener {
    final BleScanner scanner;
    final BleScanner.ScanStopListener callback;

    ScanCompleteCallback(BleScanner bleScanner, BleScanner.ScanStopListener scanStopListener) {
        this.scanner = bleScanner;
        this.callback = scanStopListener;
    }

    @Override
    public void onFinished() {
        callback.onStopped();
    }
}
