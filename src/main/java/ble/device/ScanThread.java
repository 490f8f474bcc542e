package ble.device;

import android.bluetooth.BluetoothAdapter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base scan thread class. This class represent a scan thread.
 * It is used to build Pre Lollipop or Lollipop and up Scan threads.
 */
abstract class ScanThread extends Thread {
    protected final BluetoothAdapter adapter;
    /**
     * One counter shared by all scan threads.
     */
    protected static final AtomicInteger nextThreadId = new AtomicInteger(1);
    protected int threadId;
    /**
     * Sleep clears the thread's own interrupt status when it throws. This flag keeps isInterrupted
     * true afterwards, so the loop still exits.
     */
    private final AtomicBoolean interrupted = new AtomicBoolean(false);
    protected ScanFinishListener finishListener;

    ScanThread(BluetoothAdapter adp) {
        adapter = adp;
    }

    public abstract void setListener(DeviceListener listener);

    public void setFinishListener(ScanFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public final void interrupt() {
        interrupted.set(true);
        super.interrupt();
    }

    @Override
    public final boolean isInterrupted() {
        return super.isInterrupted() || interrupted.get();
    }

    //simple callback method, as soon scan is finished
    interface ScanFinishListener {
        void onFinished();
    }
}
