/*
 * Receives notification values for a SequencedAction and stores each chunk's verdict in the shared
 * one-slot results array. It wakes the waiting execute loop when the verdict is final or asks for
 * the next command.
 */
package b.a.a.gatt;

import ble.device.ValueCodec;

import java.util.concurrent.Semaphore;

class ChunkCallback implements ValueCodec<byte[]> {
    final BleAction.ActionResult[] results;
    final Semaphore semaphore;
    final SequencedAction owner;

    ChunkCallback(SequencedAction owner, BleAction.ActionResult[] results, Semaphore semaphore) {
        this.owner = owner;
        this.results = results;
        this.semaphore = semaphore;
    }

    @Override
    public byte[] decode(byte[] data) {
        transform(data);
        return data;
    }

    @Override
    public void consume(final byte[] param) {
        applyChunk(param);
    }

    public byte[] transform(byte[] data) {
        return data;
    }

    /**
     * Every chunk adds the default weight to progress. A null or PARTIAL_RESULT verdict does not
     * release, so the waiter keeps waiting under the same timeout.
     */
    public void applyChunk(byte[] chunk) {
        this.results[0] = this.owner.handleResponse(chunk);
        this.owner.addProgress(this.owner.defaultWeight());
        if (this.results[0] != null && this.results[0] != BleAction.ActionResult.PARTIAL_RESULT) {
            this.semaphore.release();
        }
    }
}
