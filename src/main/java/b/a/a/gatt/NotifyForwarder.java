/*
 * Passes an action's notifications to the task's listener. The listener is read at each call, so
 * one set after the run started still receives them.
 */
package b.a.a.gatt;

class NotifyForwarder implements BleAction.NotifyListener {
    final GattTask owner;

    NotifyForwarder(GattTask owner) {
        this.owner = owner;
    }

    @Override
    public void onNotify(byte[] serviceUuid, byte[] characteristicUuid, byte updateResult) {
        if (this.owner.notifyListener != null) {
            this.owner.notifyListener.onNotify(serviceUuid, characteristicUuid, updateResult);
        }
    }
}
